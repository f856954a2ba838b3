/*
 * Keeps one shared table of printer profiles and stores the test-page settings chosen for the
 * printer that is currently linked. Each profile is a four-element string list holding its index,
 * a language tag, a color mode and a localized label. list_prn_model_initial builds these lists
 * once, and pp runs it when it creates the singleton; query_list and the IndexTo methods then look
 * profiles up by number. The get_db and set_db pairs read and write five keys through
 * TIS_SharedPreferences. check_and_update_printer_parameters compares the linked PnP name with the
 * stored one, and on a change it asks MapModel for a type string, maps it to a profile and stores
 * all five values.
 */
package com.selvania.mph;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class Model_PrinterParameters {
    /**
     * Log tag built from the simple name of Activity_SettingStatus_DeviceInfo rather than this
     * class, so this class logs under that tag.
     */
    private static final String TAG = Activity_SettingStatus_DeviceInfo.class.getSimpleName();
    /**
     * The single shared instance, created lazily by pp and never replaced afterwards.
     */
    private static Model_PrinterParameters _instance = null;


    // the index of entry
    private static final int _DEF_ENTRY_INDEX  = 0;
    /**
     * Positions inside every profile list. list_prn_model_initial adds elements in exactly this
     * order, so each add(position, value) appends. The numbers must stay contiguous from 0, or
     * ArrayList.add throws IndexOutOfBoundsException.
     */
    private static final int _DEF_ENTRY_LANG   = 1;
    private static final int _DEF_ENTRY_MODE   = 2;
    private static final int _DEF_ENTRY_STRING = 3;
    /**
     * Not used; each entry list holds only four items.
     */
    public static final int entry_max = 10;

    // printer parameters's index
    public static final int _DEF_INDEX_UNKNOW = 0;
    /**
     * Profile numbers. Each is stored as text in element 0 of its profile list, and the same
     * number is the position in the test-page lists.
     */
    public static final int _DEF_INDEX_PCL6_MONO = 1;
    public static final int _DEF_INDEX_PCL6_COLOR = 2;
    public static final int _DEF_INDEX_PCL5_MONO = 3;
    public static final int _DEF_INDEX_PCL5_COLOR = 4;
    public static final int _DEF_INDEX_PCL3GUI_MONO = 5;
    public static final int _DEF_INDEX_PCL3GUI_COLOR = 6;
    public static final int _DEF_INDEX_EPSON_COLOR = 7;
    public static final int _DEF_INDEX_SAMSUNG_MONO = 8;
    public static final int _DEF_INDEX_GDI = 9;

    // the valid values of entry
    public ArrayList<String> _entry_Unknow;
    /**
     * One list per profile, each null until list_prn_model_initial runs. They are public and
     * mutable, so every holder of the singleton sees any change made to them.
     */
    public ArrayList<String> _entry_PCL6_Mono;
    public ArrayList<String> _entry_PCL6_Color;
    public ArrayList<String> _entry_PCL5_Mono;
    public ArrayList<String> _entry_PCL5_Color;
    public ArrayList<String> _entry_PCL3GUI_Mono;
    public ArrayList<String> _entry_PCL3GUI_Color;
    public ArrayList<String> _entry_EPSON_Color;
    public ArrayList<String> _entry_Samsung_Mono;
    public ArrayList<String> _entry_GDI;


    /**
     * Element 0 is what defaultSize returns, so reordering this array changes the stored default
     * paper size.
     */
    public String[] list_papersize = {"A4","Letter","B5"};

    /**
     * Test-page command strings, where the list position equals the profile number.
     * list_prn_model_initial replaces these with lists that have entries only for profiles 0 to 6,
     * and entry 0 is empty.
     */
    ArrayList<String> _testpage_A4 = new ArrayList<String>();
    ArrayList<String> _testpage_LT = new ArrayList<String>();

    private Model_PrinterParameters()
    {
    }


    /**
     * The whole body is guarded by _entry_Unknow being null, so only the first call does any work.
     * The context is used only to resolve the localized labels, which are captured at that moment.
     */
    public void list_prn_model_initial(Context context)
    {
        if(_entry_Unknow == null)
        {
            Log.i(TAG, "Initial Model_PrinterParameters !");

            // queary the valid values
            String str_Unknow = context.getString(R.string.DeviceInfo_LangType_UnKnow);
            String str_PCL6_Mono = context.getString(R.string.DeviceInfo_LangType_PCL6Mono);
            String str_PCL6_Color = context.getString(R.string.DeviceInfo_LangType_PCL6Color);
            String str_PCL5_Mono = context.getString(R.string.DeviceInfo_LangType_PCL5Mono);
            String str_PCL5_Color = context.getString(R.string.DeviceInfo_LangType_PCL5Color);
            String str_PCL3GUI_Mono = context.getString(R.string.DeviceInfo_LangType_PCL3Mono);
            String str_PCL3GUI_Color = context.getString(R.string.DeviceInfo_LangType_PCL3Color);
            String str_EPSON_Color = context.getString(R.string.DeviceInfo_LangType_EpsonColor);
            String str_Samsung_Mono = context.getString(R.string.DeviceInfo_LangType_SamsungMono);
            String str_GDI = context.getString(R.string.DeviceInfo_LangType_GDI);

            _entry_Unknow = new ArrayList<String>();
            _entry_PCL6_Mono = new ArrayList<String>();
            _entry_PCL6_Color = new ArrayList<String>();
            _entry_PCL5_Mono = new ArrayList<String>();
            _entry_PCL5_Color = new ArrayList<String>();
            _entry_PCL3GUI_Mono = new ArrayList<String>();
            _entry_PCL3GUI_Color = new ArrayList<String>();
            _entry_EPSON_Color = new ArrayList<String>();
            _entry_Samsung_Mono = new ArrayList<String>();
            _entry_GDI = new ArrayList<String>();

            _entry_Unknow.clear();
            _entry_PCL6_Mono.clear();
            _entry_PCL6_Color.clear();
            _entry_PCL5_Mono.clear();
            _entry_PCL5_Color.clear();
            _entry_PCL3GUI_Mono.clear();
            _entry_PCL3GUI_Color.clear();
            _entry_EPSON_Color.clear();
            _entry_Samsung_Mono.clear();
            _entry_GDI.clear();


            // Element 0 is the profile number as decimal text, for example "2", which query_list
            // compares against String.valueOf(modelIndex).
            _entry_Unknow.add  (_DEF_ENTRY_INDEX,      String.valueOf(_DEF_INDEX_UNKNOW));
            _entry_PCL6_Mono.add  (_DEF_ENTRY_INDEX,   String.valueOf(_DEF_INDEX_PCL6_MONO));
            _entry_PCL6_Color.add  (_DEF_ENTRY_INDEX,  String.valueOf(_DEF_INDEX_PCL6_COLOR));
            _entry_PCL5_Mono.add  (_DEF_ENTRY_INDEX,   String.valueOf(_DEF_INDEX_PCL5_MONO));
            _entry_PCL5_Color.add  (_DEF_ENTRY_INDEX,  String.valueOf(_DEF_INDEX_PCL5_COLOR));
            _entry_PCL3GUI_Mono.add  (_DEF_ENTRY_INDEX, String.valueOf(_DEF_INDEX_PCL3GUI_MONO));
            _entry_PCL3GUI_Color.add  (_DEF_ENTRY_INDEX, String.valueOf(_DEF_INDEX_PCL3GUI_COLOR));
            _entry_EPSON_Color.add  (_DEF_ENTRY_INDEX, String.valueOf(_DEF_INDEX_EPSON_COLOR));
            _entry_Samsung_Mono.add  (_DEF_ENTRY_INDEX, String.valueOf(_DEF_INDEX_SAMSUNG_MONO));
            _entry_GDI.add  (_DEF_ENTRY_INDEX, String.valueOf(_DEF_INDEX_GDI));

            // The mono and color variants of a language share one tag; only element 2 tells them
            // apart.
            _entry_Unknow.add  (_DEF_ENTRY_LANG,      "Unknow");
            _entry_PCL6_Mono.add  (_DEF_ENTRY_LANG,   "PCL6");
            _entry_PCL6_Color.add  (_DEF_ENTRY_LANG,  "PCL6");
            _entry_PCL5_Mono.add  (_DEF_ENTRY_LANG,   "PCL5");
            _entry_PCL5_Color.add  (_DEF_ENTRY_LANG,  "PCL5");
            _entry_PCL3GUI_Mono.add  (_DEF_ENTRY_LANG, "PCL3g");
            _entry_PCL3GUI_Color.add  (_DEF_ENTRY_LANG, "PCL3g");
            _entry_EPSON_Color.add  (_DEF_ENTRY_LANG, "EPSON");
            _entry_Samsung_Mono.add  (_DEF_ENTRY_LANG, "Samsung");
            _entry_GDI.add  (_DEF_ENTRY_LANG, "Supported GDI");

            // Every profile's mode is one of two strings, "gray" or "RGB", and
            // check_and_update_printer_parameters stores this value as the color mode.
            _entry_Unknow.add  (_DEF_ENTRY_MODE,      "gray");
            _entry_PCL6_Mono.add  (_DEF_ENTRY_MODE,   "gray");
            _entry_PCL6_Color.add  (_DEF_ENTRY_MODE,  "RGB");
            _entry_PCL5_Mono.add  (_DEF_ENTRY_MODE,   "gray");
            _entry_PCL5_Color.add  (_DEF_ENTRY_MODE,  "RGB");
            _entry_PCL3GUI_Mono.add  (_DEF_ENTRY_MODE, "gray");
            _entry_PCL3GUI_Color.add  (_DEF_ENTRY_MODE, "RGB");
            _entry_EPSON_Color.add  (_DEF_ENTRY_MODE, "RGB");
            _entry_Samsung_Mono.add  (_DEF_ENTRY_MODE, "gray");
            _entry_GDI.add  (_DEF_ENTRY_MODE, "gray");

            // Labels are read from string resources at initialization time, so they do not follow
            // a later change of locale.
            _entry_Unknow.add         (_DEF_ENTRY_STRING,      str_Unknow);
            _entry_PCL6_Mono.add         (_DEF_ENTRY_STRING,   str_PCL6_Mono);
            _entry_PCL6_Color.add         (_DEF_ENTRY_STRING,  str_PCL6_Color);
            _entry_PCL5_Mono.add         (_DEF_ENTRY_STRING,   str_PCL5_Mono);
            _entry_PCL5_Color.add         (_DEF_ENTRY_STRING,  str_PCL5_Color);
            _entry_PCL3GUI_Mono.add         (_DEF_ENTRY_STRING, str_PCL3GUI_Mono);
            _entry_PCL3GUI_Color.add         (_DEF_ENTRY_STRING, str_PCL3GUI_Color);
            _entry_EPSON_Color.add         (_DEF_ENTRY_STRING, str_EPSON_Color);
            _entry_Samsung_Mono.add         (_DEF_ENTRY_STRING, str_Samsung_Mono);
            _entry_GDI.add         (_DEF_ENTRY_STRING, str_GDI);

            _testpage_A4 = new ArrayList<String>();
            _testpage_LT = new ArrayList<String>();

            // Entries are added in ascending position, so each one appends. Each entry holds
            // space-separated fields: a file name, a paper name and a tag. Profiles 7, 8 and 9
            // have no entry, so a get at those positions throws IndexOutOfBoundsException.
            _testpage_A4.add(_DEF_INDEX_UNKNOW,"");
            _testpage_A4.add(_DEF_INDEX_PCL6_MONO,"PCL6_MONOCHROME.urf A4 PCL6g");
            _testpage_A4.add(_DEF_INDEX_PCL6_COLOR,"PCL6_COLOR.urf A4 PCL6c");
            _testpage_A4.add(_DEF_INDEX_PCL5_MONO,"PCL5_MONOCHROME.urf A4 PCL5g");
            _testpage_A4.add(_DEF_INDEX_PCL5_COLOR,"PCL5_COLOR.urf A4 PCL5c");
            _testpage_A4.add(_DEF_INDEX_PCL3GUI_MONO,"PCL3GUI_MONO.urf A4 PCL3g");
            _testpage_A4.add(_DEF_INDEX_PCL3GUI_COLOR,"PCL3GUI_COLOR.urf A4 PCL3g");

            _testpage_LT.add(_DEF_INDEX_UNKNOW,"");
            _testpage_LT.add(_DEF_INDEX_PCL6_MONO,"PCL6_MONOCHROME.urf Letter PCL6g");
            _testpage_LT.add(_DEF_INDEX_PCL6_COLOR,"PCL6_COLOR.urf Letter PCL6c");
            _testpage_LT.add(_DEF_INDEX_PCL5_MONO,"PCL5_MONOCHROME.urf Letter PCL5g");
            _testpage_LT.add(_DEF_INDEX_PCL5_COLOR,"PCL5_COLOR.urf Letter PCL5c");
            _testpage_LT.add(_DEF_INDEX_PCL3GUI_MONO,"PCL3GUI_MONO.urf Letter PCL3g");
            _testpage_LT.add(_DEF_INDEX_PCL3GUI_COLOR,"PCL3GUI_COLOR.urf Letter PCL3g");
        }
    }

    /**
     * The default value passed is element 1 of the unknown profile, which is "Unknow".
     */
    public String get_db_CmdLang(Context context)
    {
        String defValue;

        defValue = defaultEntry().get(_DEF_ENTRY_LANG);
        return TIS_SharedPreferences.getString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_lang.toString(), defValue, context);
    }
    /**
     * The default value passed is defaultSize, which is "A4".
     */
    public String get_db_PaperSize(Context context)
    {
        String defValue;

        defValue = defaultSize();
        return TIS_SharedPreferences.getString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_size.toString(), defValue, context);
    }
    /**
     * The default value passed is element 2 of the unknown profile, which is "gray".
     */
    public String get_db_ColorMode(Context context)
    {
        String defValue;

        defValue = defaultEntry().get(_DEF_ENTRY_MODE);
        return TIS_SharedPreferences.getString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_mode.toString(), defValue, context);
    }
    /**
     * The empty default is the reason an empty PnP name is stored as a marker string instead (see
     * check_and_update_printer_parameters).
     */
    public String get_db_PrinterPnP(Context context)
    {
        String defValue;

        defValue = "";
        return TIS_SharedPreferences.getString(TIS_SharedPreferences.DB_key_list.Key_Printer_PnP_String.toString(), defValue, context);
    }
    /**
     * The default value passed is defaultType's fixed type string.
     */
    public String get_db_PrinterType(Context context)
    {
        String defValue;

        defValue = defaultType();
        return TIS_SharedPreferences.getString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_type.toString(), defValue, context);
    }

    /**
     * Each setter writes under the same key its matching getter reads. The value is not checked
     * against the profile lists.
     */
    public void set_db_CmdLang (String value, Context context)
    {
        TIS_SharedPreferences.putString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_lang.toString(), value, context);
    }
    public void set_db_PaperSize (String value, Context context)
    {
        TIS_SharedPreferences.putString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_size.toString(), value, context);
    }
    public void set_db_ColorMode (String value, Context context)
    {
        TIS_SharedPreferences.putString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_mode.toString(), value, context);
    }
    public void set_db_PrinterPnP (String value, Context context)
    {
        TIS_SharedPreferences.putString(TIS_SharedPreferences.DB_key_list.Key_Printer_PnP_String.toString(), value, context);
    }
    public void set_db_PrinterType (String value, Context context)
    {
        TIS_SharedPreferences.putString(TIS_SharedPreferences.DB_key_list.Key_Printestpage_type.toString(), value, context);
    }


    /**
     * Compares String.valueOf(modelIndex) with element 0 of each profile in turn. For example, 5
     * matches the list whose element 0 is "5", and any unmatched number such as -1 or 10 falls
     * back to the unknown profile. It needs list_prn_model_initial to have run; otherwise the
     * first get is made on a null list and throws NullPointerException.
     */
    public ArrayList<String> query_list(int modelIndex)
    {
        ArrayList<String> _list = null;

        if(String.valueOf(modelIndex).equals(_entry_Unknow.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_Unknow;
        }
        else if(String.valueOf(modelIndex).equals(_entry_PCL6_Mono.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_PCL6_Mono;
        }
        else if(String.valueOf(modelIndex).equals(_entry_PCL6_Color.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_PCL6_Color;
        }
        else if(String.valueOf(modelIndex).equals(_entry_PCL5_Mono.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_PCL5_Mono;
        }
        else if(String.valueOf(modelIndex).equals(_entry_PCL5_Color.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_PCL5_Color;
        }
        else if(String.valueOf(modelIndex).equals(_entry_PCL3GUI_Mono.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_PCL3GUI_Mono;
        }
        else if(String.valueOf(modelIndex).equals(_entry_PCL3GUI_Color.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_PCL3GUI_Color;
        }
        else if(String.valueOf(modelIndex).equals(_entry_EPSON_Color.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_EPSON_Color;
        }
        else if(String.valueOf(modelIndex).equals(_entry_Samsung_Mono.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_Samsung_Mono;
        }
        else if(String.valueOf(modelIndex).equals(_entry_GDI.get(_DEF_ENTRY_INDEX)))
        {
            _list = _entry_GDI;
        }
        else
        {
            _list = _entry_Unknow;
        }
        return _list;
    }

    /**
     * Returns element 1 of the profile that query_list picks.
     */
    public String IndexToLang(int modelIndex)
    {
        String strResult = "";
        ArrayList<String> list;

        list = query_list(modelIndex);

        if(list != null)
        {
            strResult = list.get(_DEF_ENTRY_LANG);
        }

        return strResult;
    }

    /**
     * Returns element 2; for example IndexToMode(4) gives "RGB", and IndexToMode(99) falls back to
     * the unknown profile and gives "gray".
     */
    public String IndexToMode(int modelIndex)
    {
        String strResult = "";
        ArrayList<String> list;

        list = query_list(modelIndex);

        if(list != null)
        {
            strResult = list.get(_DEF_ENTRY_MODE);
        }

        return strResult;
    }

    /**
     * Returns the localized label captured when the lists were built.
     */
    public String IndexToString(int modelIndex)
    {
        String strResult = "";
        ArrayList<String> list;

        list = query_list(modelIndex);

        if(list != null)
        {
            strResult = list.get(_DEF_ENTRY_STRING);
        }

        return strResult;
    }

    /**
     * Returns the shared unknown-profile list itself, so the get_db defaults read from it.
     */
    public ArrayList<String> defaultEntry()
    {
        return _entry_Unknow;
    }

    public String defaultSize()
    {
        return list_papersize[0];
    }

    public String defaultType()
    {
        return "Color LaserJet PCL6";
    }

    /**
     * Picks the list from the default locale's country code. "US" or "CA", in any case, selects
     * the Letter list. Every other code, including an empty one, selects A4. The caller receives
     * the shared field, not a copy.
     */
    public ArrayList<String> getPaperSizeCMDArray(Context context)
    {

        ArrayList<String> _cmd_array;
        String str_Country;

        str_Country = Locale.getDefault().getCountry();
        Log.d(TAG, "str_Country = " + str_Country);

        if(str_Country.equalsIgnoreCase("US") ||
           str_Country.equalsIgnoreCase("CA"))
        {
            Log.i(TAG, "get US testpage command");
            _cmd_array = _testpage_LT;
        }
        else
        {
            Log.i(TAG, "get non-US testpage command");
            _cmd_array = _testpage_A4;
        }

        return _cmd_array;

    }


    /**
     * Returns false only when the stored PnP read yields null; both other paths return true. When
     * the names differ, Link_PnP must be non-null, because equals is called on it before it is
     * stored.
     */
    public boolean check_and_update_printer_parameters(String Model_Serial, String Link_PnP, Context context)
    {
        boolean _result;
        String db_PnP_Name;
        String str_Languge = "";
        String str_ColorMode = "";
        String str_PrinterType;

        db_PnP_Name = get_db_PrinterPnP(context);

        if( db_PnP_Name == null)
        {
            // return false !
            _result = false;
        }
        else
        {
            // Turns the marker string written for an empty PnP name back into "". For example, a
            // stored marker and a Link_PnP of "" therefore compare equal and take the matching
            // branch.
            if(db_PnP_Name.equals("TISMPH_NONAME"))
            {
                // Real name is null !
                db_PnP_Name = "";
            }

            Log.i(TAG, "Compare " + Link_PnP + " and " + db_PnP_Name + " !");

            // On a match the stored values are only read into locals; nothing is written and the
            // result is still true.
            if(db_PnP_Name.equals(Link_PnP))
            {
                Log.i(TAG, "\"" + Link_PnP + "\" is found in this device !");
                // get preference value
                str_Languge = get_db_CmdLang(context);
                str_ColorMode = get_db_PaperSize(context);
                str_ColorMode = get_db_ColorMode(context);
                str_PrinterType = get_db_PrinterType(context);
            }
            else
            {
                // update new date !

                Log.i(TAG, "\"" + Link_PnP + "\" is not found in this device !");

                String _paper_size;
                MapModel _model = new MapModel();

                // The type string returned for this serial and PnP name alone decides which
                // profile is applied below.
                str_PrinterType = _model.query_model_region(context, Model_Serial, Link_PnP);

                Log.i(TAG, "Get result = " + str_PrinterType); //LaserJet PCL6   LaserJet     Epson ESC/P-r

                // default parameters
                _paper_size = defaultSize();

                // Some names are compared ignoring case and others exactly. If no name matches,
                // language and mode stay "" and are stored as empty strings. For example, "Unknow"
                // selects profile 0, which gives "Unknow" and "gray".
                if(str_PrinterType.equalsIgnoreCase("LaserJet PCL6"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_PCL6_MONO);
                    str_ColorMode = IndexToMode(_DEF_INDEX_PCL6_MONO);
                }
                else if(str_PrinterType.equalsIgnoreCase("Color LaserJet PCL6"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_PCL6_COLOR);
                    str_ColorMode = IndexToMode(_DEF_INDEX_PCL6_COLOR);
                }
                else if(str_PrinterType.equalsIgnoreCase("LaserJet"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_PCL5_MONO);
                    str_ColorMode = IndexToMode(_DEF_INDEX_PCL5_MONO);
                }
                else if(str_PrinterType.equalsIgnoreCase("Color LaserJet"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_PCL5_COLOR);
                    str_ColorMode = IndexToMode(_DEF_INDEX_PCL5_COLOR);
                }
                else if(str_PrinterType.equalsIgnoreCase("InkJet"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_PCL3GUI_COLOR);
                    str_ColorMode = IndexToMode(_DEF_INDEX_PCL3GUI_COLOR);
                }
                else if(str_PrinterType.equals("Epson ESC/P-r"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_EPSON_COLOR);
                    str_ColorMode = IndexToMode(_DEF_INDEX_EPSON_COLOR);
                }
                else if(str_PrinterType.equals("Samsung") || str_PrinterType.equals("Samsung SPL")  || str_PrinterType.equals("Samsung SPL-C")) //SPL
                {
                    str_Languge = IndexToLang(_DEF_INDEX_SAMSUNG_MONO);
                    str_ColorMode = IndexToMode(_DEF_INDEX_SAMSUNG_MONO);
                }
                else if(str_PrinterType.equals("Unknow"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_UNKNOW);
                    str_ColorMode = IndexToMode(_DEF_INDEX_UNKNOW);
                }
                else if(str_PrinterType.equalsIgnoreCase("Jbig") || str_PrinterType.equalsIgnoreCase("OrienJbig") || str_PrinterType.equalsIgnoreCase("GBL Jbig") || str_PrinterType.equalsIgnoreCase("COPA JBIG")
                        || str_PrinterType.equalsIgnoreCase("LavaFlowJbig") || str_PrinterType.equalsIgnoreCase("Canon URFII_JBIG") || str_PrinterType.equalsIgnoreCase("Canon URFII_MMR"))
                {
                    str_Languge = IndexToLang(_DEF_INDEX_GDI);
                    str_ColorMode = IndexToMode(_DEF_INDEX_GDI);
                }

                // A newly seen printer always gets the default paper size "A4", whatever the
                // locale.
                set_db_CmdLang(str_Languge, context);
                set_db_PaperSize(_paper_size, context);
                set_db_ColorMode(str_ColorMode, context);
                set_db_PrinterType(str_PrinterType, context);

                // An empty name is replaced with a marker so that a printer without a PnP name can
                // be told apart from nothing stored, since the getter's default is also "".
                if(Link_PnP.equals(""))
                {
                    Link_PnP = "TISMPH_NONAME";
                }

                // The PnP name is what the next call compares against, so storing it here makes
                // the values just written count as current for this printer.
                set_db_PrinterPnP(Link_PnP, context);

                Log.i(TAG, "Save \"" + Link_PnP + "\" in this device !");
                Log.i(TAG, "CmdLang = " + str_Languge);
                Log.i(TAG, "PaperSize = " + _paper_size);
                Log.i(TAG, "ColorMode = " + str_ColorMode);
                Log.i(TAG, "PrinterType = " + str_PrinterType);
             }

            // return true !
            _result = true;

        }

        return _result;
    }

    /**
     * Creates the instance and builds the lists on the first call only. Later calls ignore their
     * context, so labels keep the resources of the first context passed.
     */
    public static Model_PrinterParameters pp(Context context)
    {
        if(_instance == null)
        {
            _instance = new Model_PrinterParameters();
            _instance.list_prn_model_initial(context);
        }

        return _instance;
    }
}
