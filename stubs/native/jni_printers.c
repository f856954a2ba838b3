/*
 * Stand-in for the native library jni_printers (a printer driver, not rebuilt), loaded by
 * Activity_SettingStatus_WifiSetting: imagetoprnapi writes the QR-code image to
 * <external storage>/printer.prn as printer data (prn.c).
 */
#include <jni.h>
#include "prn.h"

JNIEXPORT void JNICALL Java_com_selvania_mph_Activity_1SettingStatus_1WifiSetting_imagetoprnapi(JNIEnv *env, jobject self,
		jstring imageFileName, jstring printerDefault, jstring printerType, jstring ppdFileName,
		jstring paperListFileName, jstring options)
{
	image_to_prn(env, imageFileName, printerDefault, options, 1);
}
