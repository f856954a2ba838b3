package com.selvania.mph;

import java.util.List;

/**
 * Plain holder with package access; its fields are set and read directly.
 */
class DirectoryContents 
{
    List<IconifiedText> listSdCard;// the list of contents in the SD card
    List<IconifiedText> listDir;// the list of contents in the current directory
    List<IconifiedText> listFile;// the list of supported files in the current directory
    boolean noMedia;// flag about the presence of ".nomedia"
}
