/*
 * Stand-in for the native library jni_cups (a CUPS-based printer driver, not rebuilt), loaded by
 * FileManagerActivity: imagetoprnapi writes the image to <external storage>/printer.prn as printer data
 * (prn.c), one page per copy. Its callers pass (image path, printer default string, printer type,
 * PPD file name, paper list file name, CUPS options, copies, cache directory).
 */
#include <jni.h>
#include "prn.h"

JNIEXPORT void JNICALL Java_com_selvania_mph_FileManagerActivity_imagetoprnapi(JNIEnv *env, jobject self,
		jstring image, jstring printerDefault, jstring printerType, jstring ppdFileName,
		jstring paperListFileName, jstring options, jint copies, jstring cachePath)
{
	image_to_prn(env, image, printerDefault, options, copies);
}
