/*
 * Maps a printer's reported name or hardware id to a driver type string by scanning plist-style
 * XML lists, where each <key> holding a match word is followed by a <string> holding the type.
 * query_model tries defineType (a downloaded printer_list file in the app's files directory if
 * present, otherwise the bundled printertypelist resource) and then the fuzzy printertypelist2
 * match via defineType2. query_model_region does the same, but through two named regions of the
 * list: hardware id first, match word second. Both store how the type was found in shared
 * preferences (2 for a list hit, 3 for a fuzzy hit) and then turn any type outside the array for
 * the current MPH_Version into "Unknow". The other static helpers read XML resources by tag name,
 * index or first attribute, check that a list keeps strict key/string pairs, or guess a type from
 * name keywords while setting the shared typeArray flags.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Declared as an Activity, but every member apart from the two query methods is static, and
 * nothing shown here uses the Activity lifecycle; an instance is needed only to call query_model
 * or query_model_region.
 */
public class MapModel extends Activity {
	private static final String TAG = MapModel.class.getSimpleName();
	private static final boolean debug_toast = false;
	
	/*************** Region control *******************/
	private static final String DEF_REGION_HEADER = "TIS_MPH_LIST";
	/**
	 * Exact key text that opens the hardware-id region searched by query_model_region's first
	 * pass; like every header it contains DEF_REGION_HEADER, which is how defineType_Region tells
	 * where a region stops.
	 */
	private static final String DEF_REGION_ID_1 = "TIS_MPH_LIST_HARDWAREID";
	/**
	 * Opens the match-word region used for the second, name-based pass of query_model_region.
	 */
	private static final String DEF_REGION_ID_2 = "TIS_MPH_LIST_MATCHWORD";
	private static final String DEF_REGION_ID_3 = "";
	/**
	 * Contains DEF_REGION_HEADER and differs from both region ids, so a key with this text ends
	 * whichever region is being scanned.
	 */
	private static final String DEF_REGION_ID_END = "TIS_MPH_LIST_END";
	/**************************************************/
	
	public static String[] typeArray;
	/**
	 * Types accepted when MPH_Version is 0; the query methods turn any other result into "Unknow",
	 * using an exact, case-sensitive comparison.
	 */
	public static String[] PrintertypeArray_Personal = {"LaserJet PCL6", "Color LaserJet PCL6", "LaserJet", "Color LaserJet", "InkJet"};
	/**
	 * Types accepted when MPH_Version is 1; its first five entries equal the personal array in the
	 * same order, so the enterprise set adds eleven more.
	 */
	public static String[] PrintertypeArray_Enterprise = {"LaserJet PCL6", "Color LaserJet PCL6", "LaserJet", "Color LaserJet", "InkJet", "Epson ESC/P-r", "Samsung", "Samsung SPL", "Samsung SPL-C", "Jbig", "OrienJbig", "GBL Jbig", "COPA JBIG", "LavaFlowJbig", "Canon URFII_JBIG", "Canon URFII_MMR"};

	/**
	 * Returns the flags last written by defineType2_filter; the field is null until a flag-setting
	 * branch there has run, and its PCL6 and no-match branches leave the previous value in place.
	 */
	public static String[] getTypeArray() {
	    return typeArray;
	}

	/**
	 * Returns a list of at most one type: the <string> text after the first <key> whose lowercased
	 * text is a substring of the lowercased name, or an empty list when no key matches. When the
	 * printer_list file exists the bundled resource is never read, even if the file yields no
	 * match.
	 */
	public static ArrayList<String> defineType(Context context, String nameOrigin) throws XmlPullParserException, IOException {
		String name = nameOrigin.toLowerCase();
		File file = new File(context.getFilesDir(), "printer_list");
		XmlResourceParser xpp = null;
		ArrayList<String> modelType = new ArrayList<String>();
		modelType.clear();
		boolean find = false;
		final String label_key = "key";
		final String label_string = "string";
		
		// A downloaded printer list in the files directory takes precedence over the bundled resource
		if (file.exists()) {
			Log.d(TAG,"Search: printer_list");
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xpp_file = parserFactory.newPullParser();
			FileReader fileReader = new FileReader(file);
			xpp_file.setInput(fileReader);
			int eventType = xpp_file.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// nextText() consumes the key's text and leaves the parser on </key>, so the
					// getName() test below sees "key" and cannot treat the same tag as a string.
					if(label_key.equals((xpp_file.getName()).toLowerCase())) {
						// The key is the substring, not the name: a name lowercased to "abc laser
						// 1020 series" matches a key "Laser 1020" because "laser 1020" occurs
						// inside it.
						if (name.contains((xpp_file.nextText()).toLowerCase())) {
							// find is never cleared, so the first <string> start tag reached after
							// the matching key supplies the type.
							find = true;
						}
					}
					// Only true on a later START_TAG event, once next() has moved past </key> to
					// the following element.
					if (find && label_string.equals((xpp_file.getName()).toLowerCase())) {
						if (find) {
							modelType.add(xpp_file.nextText());
							fileReader.close();
							return modelType;	
						}
						
					}
					break;
				//Default case
				default:
					break;
				}
				eventType = xpp_file.next();
			}
			fileReader.close();
						
		} else {
			Log.d(TAG,"Search printertypelist !");
			// Same scan as the file branch, but over the compiled XML resource, so there is no
			// reader to close.
			xpp = context.getResources().getXml(R.xml.printertypelist);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if(label_key.equals((xpp.getName()).toLowerCase())) {
						if (name.contains((xpp.nextText()).toLowerCase())) {
							find = true;
						}
					}
					if (find && label_string.equals((xpp.getName()).toLowerCase())) {
						if (find) {
							modelType.add(xpp.nextText());
							return modelType;	
						}
					}
					break;
				//Default case
				default:
					break;
				}
				eventType = xpp.next();
			}
			
		}
		
		return modelType;
	}

	/**
	 * Like defineType, but keys count only after a key exactly equal to region_name has been seen,
	 * and scanning stops at the next header key. Returns the <string> after the first in-region
	 * key contained in the name, or an empty list when the region has no match or never appears.
	 */
	public static ArrayList<String> defineType_Region(Context context, String nameOrigin, String region_name) throws XmlPullParserException, IOException {
		String name = nameOrigin.toLowerCase();
		File file = new File(context.getFilesDir(), "printer_list");
		XmlResourceParser xpp = null;
		ArrayList<String> modelType = new ArrayList<String>();
		modelType.clear();
		boolean find = false;
		boolean isInRegion = false;
		final String label_key = "key";
		final String label_string = "string";
		
		// A downloaded printer list in the files directory takes precedence over the bundled resource
		if (file.exists()) {
			Log.d(TAG,"Search: printer_list");
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser xpp_file = parserFactory.newPullParser();
			FileReader fileReader = new FileReader(file);
			xpp_file.setInput(fileReader);
			int eventType = xpp_file.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if(label_key.equals((xpp_file.getName()).toLowerCase())) {
						String printer_name = xpp_file.nextText();
						// Keys before the region header are skipped; the header key itself turns
						// the flag on and also goes through the substring test below.
						if (isInRegion || printer_name.equals(region_name)) {
							if (!isInRegion) {
								isInRegion = true;
							}
																								
							// Another region header ends the current region
							if (printer_name.contains(DEF_REGION_HEADER) && !printer_name.equals(region_name)) {
								isInRegion = false;
								// An empty list here means the region held no key contained in the
								// name; if find is already set, scanning goes on and the next
								// <string> is still returned.
								if (!find) {
									modelType.clear();
									fileReader.close();
									return modelType;
								}
							}
							
							// Region headers are compared case-sensitively above, while this match
							// lowercases the key, so header keys must be written exactly as the
							// constants.
							if (name.contains((printer_name).toLowerCase())) {
								find = true;
							}
						}
					}
					if (find && label_string.equals((xpp_file.getName()).toLowerCase())) {
						if (find) {
							modelType.add(xpp_file.nextText());
							fileReader.close();
							return modelType;	
						}
						
					}
					break;
				//Default case
				default:
					break;
				}
				eventType = xpp_file.next();
			}
			fileReader.close();
						
		} else {
			Log.d(TAG,"Search printertypelist !");
			// Same region scan over the bundled resource.
			xpp = context.getResources().getXml(R.xml.printertypelist);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if(label_key.equals((xpp.getName()).toLowerCase())) {
						String printer_name = xpp.nextText();
						if (isInRegion || printer_name.equals(region_name)) {
							if (!isInRegion) {
								isInRegion = true;
							}
																								
							// Another region header ends the current region
							if (printer_name.contains(DEF_REGION_HEADER) && !printer_name.equals(region_name)) {
								isInRegion = false;
								if (!find) {
									modelType.clear();
									return modelType;
								}
							}
							
							if (name.contains((printer_name).toLowerCase())) {
								find = true;
							}
						}
					}
					if (find && label_string.equals((xpp.getName()).toLowerCase())) {
						if (find) {
							modelType.add(xpp.nextText());
							return modelType;	
						}
						
					}
					break;
				//Default case
				default:
					break;
				}
				eventType = xpp.next();
			}
			
		}
		
		return modelType;
	}

	/**
	 * Collects the text of every element whose tag name equals findString ignoring case, in
	 * document order; the list is empty if none occur.
	 */
	public static ArrayList<String> defineType_search(Context context, String findString, int ResourcesID) throws XmlPullParserException, IOException {
		String findname = findString.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(ResourcesID);
		ArrayList<String> name_list = new ArrayList<String>();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (findname.equals((xpp.getName()).toLowerCase())) {
					name_list.add(xpp.nextText());					
				}
				break;
			//Default case
			default:
				break;
			}
			eventType = xpp.next();
		}		
		
		return name_list;
	}

	/**
	 * Returns [error code, pair count] as strings. Codes: 0 valid, 1 a pair does not start with
	 * <key>, 2 a closing tag other than </key> while a key is open, 3 no <string> after a key, 4 a
	 * closing tag other than </string>, 5 a start tag inside an open key or string, 6 an end tag
	 * outside a key or string, 7 the document ended inside a pair. <plist> and <dict> tags are
	 * ignored wherever they appear.
	 */
	public static ArrayList<String> defineType_check_list(Context context, int ResourcesID) throws XmlPullParserException, IOException {
		final String label_key = "key";
		final String label_string = "string";
		
		int eventType = 0;
		int err_num = 0;
		int label_num = 0;
		// find_step: 0 between pairs, 1 pair just started, 2 inside <key>, 3 between </key> and
		// <string>, 4 inside <string>.
		int find_step = 0;
		
		ArrayList<String> result_list = new ArrayList<String>();
		XmlResourceParser xpp = context.getResources().getXml(ResourcesID);
		
		// Validates that entries come as <key>...</key><string>...</string> pairs
		eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:


				if (xpp.getName().equalsIgnoreCase("plist")) {
					
				} else if (xpp.getName().equalsIgnoreCase("dict")) {
					
				} else {
					// label_num counts pairs as they start, so a pair that fails is still included
					// in the count.
					if (find_step == 0) {
						find_step = 1;
						label_num++;
					}
					
					if (find_step == 1) {
						if (label_key.equals((xpp.getName()).toLowerCase())) {
							find_step = 2;
						} else {
							err_num = 1;
							// This break only leaves the switch; the err_num check after it stops
							// the loop before next() is called.
							break;
						}
					} else if (find_step == 3){
						if (label_string.equals((xpp.getName()).toLowerCase())) {
							find_step = 4;
						} else {
							err_num = 3;
							break;
						}
					} else {
						err_num = 5;
						break;
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				
				
				if (xpp.getName().equalsIgnoreCase("plist")) {
					
				} else if (xpp.getName().equalsIgnoreCase("dict")) {
					
				} else {
					if (find_step == 2) {
						if (label_key.equals((xpp.getName()).toLowerCase())) {
							find_step = 3;
						} else {
							err_num = 2;
							break;
						}
					} else if (find_step == 4){
						if (label_string.equals((xpp.getName()).toLowerCase())) {
							find_step = 0;
						} else {
							err_num = 4;
							break;
						}
					} else {
						err_num = 6;
						break;
					}
				}				
				
				break;
			//Default case
			default:
				break;
			}
			if (err_num > 0) {
				break;
			}
			eventType = xpp.next();
		}
		
		// For <key>A</key><string>B</string><key>C</key> the scan ends at step 3, giving code 7
		// with label_num 2.
		if (find_step != 0 && err_num == 0) {
			err_num = 7;
		}
		// The code always sits at index 0 and the count at index 1.
		result_list.add(0, String.valueOf(err_num));
		result_list.add(1, String.valueOf(label_num));
		
		return result_list;
	}

	/**
	 * Same collection as defineType_search: the text of every element with the given tag name,
	 * ignoring case.
	 */
	public static ArrayList<String> defineType_tag_list(Context context, String findString, int ResourcesID) throws XmlPullParserException, IOException {
		String findname = findString.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(ResourcesID);
		ArrayList<String> name_list = new ArrayList<String>();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (findname.equals((xpp.getName()).toLowerCase())) {
					name_list.add(xpp.nextText());					
				}
				break;
			//Default case
			default:
				break;
			}
			eventType = xpp.next();
		}		
		
		return name_list;
	}

	/**
	 * Returns the text of the index-th element, counting from 1, with the given tag name; index 2
	 * gives the second occurrence, while 0, a negative index or one past the count gives an empty
	 * string.
	 */
	public static String defineType_FindNameByIndex(Context context, String tag, int ResourcesID, int index) throws XmlPullParserException, IOException {
		String findtag = tag.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(ResourcesID);
		int eventType = xpp.getEventType();
		int str_count = 0;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (findtag.equals((xpp.getName()).toLowerCase())) {
					str_count++;
					if (index == str_count) {
						return xpp.nextText();
					}					
				}
				break;
			//Default case
			default:
				break;
			}
			eventType = xpp.next();
		}
				
		return "";
	}

	/**
	 * Collects the text of every element with the given tag name in document order, the same way
	 * as defineType_search.
	 */
	public static ArrayList<String> defineType_ResultByIndex(Context context, String findString, int ResourcesID, int index) throws XmlPullParserException, IOException {
		String findname = findString.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(ResourcesID);
		int eventType = xpp.getEventType();
		ArrayList<String> name_list = new ArrayList<String>();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (findname.equals((xpp.getName()).toLowerCase())) {
					name_list.add(xpp.nextText());					
				}
				break;
			//Default case
			default:
				break;
			}
			eventType = xpp.next();
		}
		return name_list;
	}

	/**
	 * Collects the value of the first attribute (position 0) of each element with the given tag
	 * name, in document order, rather than its text.
	 */
	public static ArrayList<String> defineType_attribute_list(Context context, String findString, int ResourcesID) throws XmlPullParserException, IOException {
		String findname = findString.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(ResourcesID);
		ArrayList<String> name_list = new ArrayList<String>();
		
		
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (findname.equals((xpp.getName()).toLowerCase())) {
					name_list.add(xpp.getAttributeValue(0));					
				}
				break;
			//Default case
			default:
				break;
			}
			eventType = xpp.next();
		}		
	
		return name_list;
	}

	/**
	 * Finds the first text node in printertypelist that is a substring of the lowercased name,
	 * then returns the next text node that comes before a following <key> start tag. Returns an
	 * empty string when nothing matches.
	 */
	public static String defineType_GetFirstType(Context context, String nameOrigin) throws XmlPullParserException, IOException {
		String modelType;
		String name = nameOrigin.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(R.xml.printertypelist);
		
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.TEXT){
					// Text is tested whatever element holds it, so key and string content alike
					// can start a match.
					if (name.contains((xpp.getText()).toLowerCase())) {
						Log.d(TAG, "neven-" + "Res_Printer " + xpp.getText());
						// Take the first text before the next <key> as the model type
						eventType = xpp.next();
						// If a <key> start tag comes first, this loop stops without a result and
						// the outer loop goes on from that key's text.
						while (eventType != XmlPullParser.END_DOCUMENT
								&& ((eventType != XmlPullParser.START_TAG) || !xpp.getName().equalsIgnoreCase("key"))) {
							if (eventType == XmlPullParser.TEXT) {
								modelType = xpp.getText();
								Log.d(TAG, "neven-" + "Res_Model " + xpp.getText());
								return modelType;
							}
							eventType = xpp.next();
						}
						
					};
				}
				eventType = xpp.next();
			}
			
			return "";
	}

	/**
	 * Guesses a type from keywords in the uppercased name. Branches are tested in order and the
	 * first hit wins, so a name matching two groups takes the earlier one. Five branches overwrite
	 * typeArray with ten "0"/"1" flags; the PCL6 branch and the empty-result branch leave it
	 * unchanged.
	 */
	public static String defineType2_filter(String name) {
		String upperName = name.toUpperCase();
		String modelType;
		// Use specific filter if the printer is not in list
		// Check the HP LaserJet printer
		if (upperName.contains("HP") && upperName.contains("LASERJET")) {
			typeArray = new String[]{"1","0","1","1","1","1","1","1","1","1"};
			Log.i(TAG, "The printer name is not in list and using HP LaserJet default.");
			modelType = "LaserJet";
		}
		// Check the HP InkJet printer
		else if (upperName.contains("OFFICEJET") || upperName.contains("PHOTOSMART") || upperName.contains("DESKJET")) {
			typeArray = new String[]{"0","1","1","1","1","1","1","1","1","1"};
			Log.i(TAG, "The printer name is not in list and using OFFICEJET/PHOTOSMART/DESKJET default.");
			modelType = "InkJet";
		}
		// Check the Epson printer
		else if (upperName.contains("EPSON")) {
			typeArray = new String[]{"1","1","1","1","1","1","1","1","1","1"};
			Log.i(TAG, "The printer name is not in list and using Epson default.");
			modelType = "Epson ESC/P-r";
		}
		// Check the Samsung printer
		else if (upperName.contains("SAMSUNG")) {
			typeArray = new String[]{"1","1","1","1","1","1","1","1","1","1"};
			Log.i(TAG, "The printer name is not in list and using SAMSUNG default.");
			modelType = "Samsung";
		}
		// Check the Canon printer
		else if (upperName.contains("CANON")) {
			typeArray = new String[]{"1","1","1","1","1","1","1","1","1","0"};
			Log.i(TAG, "The printer name is not in list and using Canon default.");
			modelType = "Canon URFII_JBIG";
		}
		// Check the PCL6 (PCLXL) printer
		else if (upperName.contains("PCLXL") || upperName.contains("PCL6")) {
			Log.i(TAG, "The printer name is not in list and using PCL6(PCLXL) default.");
			modelType = "Color LaserJet PCL6";
		} 
		// Can't get the printer type
		else {
			// An empty string tells the caller that no keyword matched.
			modelType = "";
		}
		
		return modelType;

	}

	/**
	 * Reads printertypelist2, where each <key> holds ';'-separated words, and returns the <string>
	 * after the first key whose words all appear in the lowercased name, or an empty string.
	 */
	public static String defineType_fuzzy_list(Context context, String findname) throws XmlPullParserException, IOException {	
		String name = findname.toLowerCase();
		XmlResourceParser xpp = context.getResources().getXml(R.xml.printertypelist2);
		String modelType;
		int eventType = xpp.getEventType();
		String find_printer="";
		boolean isfind = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (xpp.getName().equalsIgnoreCase("key")) {
					find_printer = xpp.nextText();
					// A key matches only if the name contains every ';'-separated word
					String[] token = find_printer.split(";");
					// Key "abc;x100" matches "abc x100 series" because both words are substrings;
					// "abc;x200" fails on its second word, which clears isfind and ends the loop.
					for(int i=0, ArraySize=token.length; i<ArraySize; i++){
						if (name.contains((token[i]).toLowerCase())) {
							isfind = true;
						} else {
							isfind = false;
							break;
						}
					}
					
					if (isfind) {
						Log.d(TAG, "Find Printer FUZZYWORD: " + find_printer);
					}					
				} else if (xpp.getName().equalsIgnoreCase("string")){
					// isfind is recomputed at every key, so only a <string> after a matching key
					// and before the next key is returned.
					if (isfind == true) {
						modelType = xpp.nextText();
						Log.d(TAG, "Get Model: " + modelType);
						return modelType;
					}							
				}
				break;
			//Default case
			default:
				break;
			}
			eventType = xpp.next();
		}
		
		return "";
	}
	
	/**
	 * Wraps defineType_fuzzy_list and prints and swallows parse or read errors, so an exception
	 * yields an empty string just as no match does.
	 */
	public static String defineType2(Context context, String name) {
		String modelType = "";
		Log.d(TAG,"Search printertypelist2 !");
		try {
			modelType = MapModel.defineType_fuzzy_list(context, name);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (modelType.equals("")) {	
			modelType = "";
		}
		
		return modelType;

	}

    /**
     * Resolves the type in three passes: id in the hardware-id region, then name in the match-word
     * region, then the fuzzy list via defineType2. An empty id returns "Unknow" at once, without
     * looking at name.
     */
    public String query_model_region(Context context, String id, String name)
    {
        String result;
        if (id.equals("")) {
            result = "Unknow";
        } else {
            ArrayList<String> modelType = new ArrayList<String>();
            modelType.clear();
            try {
                // id is the text searched for; the region constant picks which part of the list it
                // is matched against. If this throws, modelType keeps its empty list, so the next
                // pass still runs.
                modelType = MapModel.defineType_Region(context, id, DEF_REGION_ID_1);
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (modelType.size() != 0) {
                result = modelType.get(0);
                // 2 marks a list hit; it is stored before the version check below, which may still
                // turn the result into "Unknow".
                TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 2, context);
                Log.d(TAG, "(1)Printer type is " + result + "(DEF_REGION_ID_1)");
            } else {
                modelType.clear();
                try {
                    modelType = MapModel.defineType_Region(context, name, DEF_REGION_ID_2);
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (modelType.size() != 0) {
                    result = modelType.get(0);
                    TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 2, context);
                    Log.d(TAG, "(1)Printer type is " + result + "(DEF_REGION_ID_2)");
                } else {
                    // The fuzzy pass matches against name only.
                    result = MapModel.defineType2(context, name);
                    if (result.equals("")) {
                        Log.d(TAG, "There is no suitable result in our rule.");
                        result = "Unknow";
                    } else {
                        // 3 marks a fuzzy hit; nothing is stored when all three passes fail.
                        TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 3, context);
                        Log.d(TAG, "(2)Printer type is " + result);
                    }
                }
            }

            //Check the result. Check the printer is in array? PERSONAL PrintertypeArray_Personal.length, ENTERPRISE PrintertypeArray_Enterprise.length
            if (Model_GlobatVariable.g().MPH_Version == 0) {
                // Exact membership test; "Unknow" is in neither array so it stays unchanged, and
                // an MPH_Version other than 0 or 1 skips filtering.
                boolean find_type = false;
                for (int i = 0; i < PrintertypeArray_Personal.length; i++) {
                    if (result.equals(PrintertypeArray_Personal[i])) {
                        find_type = true;
                        Log.d(TAG, "Find supported version in PrintertypeArray_Personal.");
                        break;
                    }
                }
                if (find_type == false) {
                    result = "Unknow";
                    Log.d(TAG, "Not in array: PrintertypeArray_Personal => Unknow");
                }
            } else if (Model_GlobatVariable.g().MPH_Version == 1) {
                boolean find_type = false;
                for (int i = 0; i < PrintertypeArray_Enterprise.length; i++) {
                    if (result.equals(PrintertypeArray_Enterprise[i])) {
                        find_type = true;
                        Log.d(TAG, "Find supported version in PrintertypeArray_Enterprise.");
                        break;
                    }
                }
                if (find_type == false) {
                    result = "Unknow";
                    Log.d(TAG, "Not in array: PrintertypeArray_Enterprise => Unknow");
                }
            }
        }
        return result;
    }

	/**
	 * Same flow as query_model_region without regions: defineType on the name (file list first,
	 * otherwise the resource), then defineType2, then the version filter. An empty name returns
	 * "Unknow".
	 */
	public String query_model(Context context, String name) {
		String result;
		if (name.equals("")) {
			result = "Unknow";
		} else {
            ArrayList<String> modelType = new ArrayList<String>();
            try {
                // A parse or read error leaves modelType empty, which sends the lookup on to the
                // fuzzy list.
                modelType = MapModel.defineType(context, name);
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            
            if (modelType.size() != 0) {
                result = modelType.get(0);
                // Stored before filtering, as in query_model_region, so a type later rejected as
                // "Unknow" still leaves 2 recorded.
                TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 2, context);
                Log.d(TAG, "(1)Printer type is " + result);
            } else {
                result = MapModel.defineType2(context, name);
                if (result.equals("")) {
                    Log.d(TAG, "There is no suitable result in our rule.");
                    result = "Unknow";
                } else {
                    TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 3, context);
                    Log.d(TAG, "(2)Printer type is " + result);
                }
            }

            //Check the result. Check the printer is in array? PERSONAL PrintertypeArray_Personal.length, ENTERPRISE PrintertypeArray_Enterprise.length
            if (Model_GlobatVariable.g().MPH_Version == 0) {
                // A type missing from the array for MPH_Version 0 or 1 becomes "Unknow", checked
                // exactly as in query_model_region.
                boolean find_type = false;
                for (int i = 0; i < PrintertypeArray_Personal.length; i++) {
                    if (result.equals(PrintertypeArray_Personal[i])) {
                        find_type = true;
                        Log.d(TAG, "Find supported version in PrintertypeArray_Personal.");
                        break;
                    }
                }
                if (find_type == false) {
                    result = "Unknow";
                    Log.d(TAG, "Not in array: PrintertypeArray_Personal => Unknow");
                }
            } else if (Model_GlobatVariable.g().MPH_Version == 1) {
                boolean find_type = false;
                for (int i = 0; i < PrintertypeArray_Enterprise.length; i++) {
                    if (result.equals(PrintertypeArray_Enterprise[i])) {
                        find_type = true;
                        Log.d(TAG, "Find supported version in PrintertypeArray_Enterprise.");
                        break;
                    }
                }
                if (find_type == false) {
                    result = "Unknow";
                    Log.d(TAG, "Not in array: PrintertypeArray_Enterprise => Unknow");
                }
            }
		}
		return result;	
	}

}
