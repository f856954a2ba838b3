/*
 * Stand-in for the printer driver inside the native libraries jni_printers and jni_cups (not rebuilt):
 * the part both share, which turns an image into <external storage>/printer.prn through Debian's libmupdf.
 */
#ifndef PRN_H
#define PRN_H

#include <jni.h>

/* Writes the image as PCL raster pages (one per copy) to <external storage>/printer.prn; 0 when done. */
int image_to_prn(JNIEnv *env, jstring image, jstring printer_default, jstring options, int copies);

#endif
