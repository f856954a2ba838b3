/*
 * Stand-in for the printer driver inside the native libraries jni_printers and jni_cups (not rebuilt):
 * the part both share. It reads the image with Debian's libmupdf and writes <external storage>/printer.prn,
 * a PJL job holding the image as PCL raster, one page per copy: colour PCL, or halftoned monochrome PCL
 * when the options hold saturation=0. The options' ppi gives the resolution (100 without it), one image
 * pixel a printer dot; the printer type, PPD, paper list and the other options are not read.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <mupdf/fitz.h>
#include "prn.h"

/* Copies a Java string into buf ("" for null). */
static void jstr(JNIEnv *env, jstring s, char *buf, size_t len)
{
	const char *c;

	buf[0] = 0;
	if (s && (c = (*env)->GetStringUTFChars(env, s, NULL))) {
		snprintf(buf, len, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

/* android.os.Environment.getExternalStorageDirectory().getAbsolutePath() into buf; 0 when found. */
static int storage_root(JNIEnv *env, char *buf, size_t len)
{
	jclass cls = (*env)->FindClass(env, "android/os/Environment");
	jmethodID m;
	jobject dir = NULL;
	jstring path = NULL;

	if (cls && (m = (*env)->GetStaticMethodID(env, cls, "getExternalStorageDirectory", "()Ljava/io/File;")))
		dir = (*env)->CallStaticObjectMethod(env, cls, m);
	if (dir && !(*env)->ExceptionCheck(env)
			&& (m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;")))
		path = (*env)->CallObjectMethod(env, dir, m);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jstr(env, path, buf, len);
	return path ? 0 : -1;
}

/* The value of "key=value" in a space-separated option list, or NULL. */
static const char *option(const char *opts, const char *key)
{
	size_t n = strlen(key);
	const char *p;

	for (p = opts; (p = strstr(p, key)); p += n)
		if ((p == opts || p[-1] == ' ') && p[n] == '=')
			return p + n + 1;
	return NULL;
}

int image_to_prn(JNIEnv *env, jstring jimage, jstring jdefault, jstring joptions, int copies)
{
	char root[4096], name[4096], image[8200], prn[4200], def[256], opts[4096];
	const char *v, *eol;
	int res = 100, gray, i, rc = -1;
	fz_context *ctx;
	fz_image *img = NULL;
	fz_pixmap *pix = NULL, *grey = NULL;
	fz_bitmap *bit = NULL;
	fz_device *dev = NULL;
	fz_output *out = NULL;
	fz_pcl_options pcl;

	if (storage_root(env, root, sizeof root))
		return -1;
	jstr(env, jimage, name, sizeof name);
	jstr(env, jdefault, def, sizeof def);
	jstr(env, joptions, opts, sizeof opts);
	/* a bare file name is taken in the storage root */
	if (name[0] == '/')
		snprintf(image, sizeof image, "%s", name);
	else
		snprintf(image, sizeof image, "%s/%s", root, name);
	snprintf(prn, sizeof prn, "%s/printer.prn", root);
	if ((v = option(opts, "ppi")) && atoi(v) > 0)
		res = atoi(v);
	gray = (v = option(opts, "saturation")) && atoi(v) == 0;
	/* "HP OFFICEJET 100" ends PJL lines with LF alone */
	eol = strcmp(def, "HP OFFICEJET 100") ? "\r\n" : "\n";

	ctx = fz_new_context(NULL, NULL, FZ_STORE_DEFAULT);
	if (!ctx)
		return -1;
	fz_var(img);
	fz_var(pix);
	fz_var(grey);
	fz_var(bit);
	fz_var(dev);
	fz_var(out);
	fz_var(rc);
	fz_try(ctx) {
		img = fz_new_image_from_file(ctx, image);
		/* drawn on white, one image pixel a dot */
		pix = fz_new_pixmap(ctx, fz_device_rgb(ctx), img->w, img->h, NULL, 0);
		fz_clear_pixmap_with_value(ctx, pix, 255);
		dev = fz_new_draw_device(ctx, fz_identity, pix);
		fz_fill_image(ctx, dev, img, fz_scale(img->w, img->h), 1, fz_default_color_params);
		fz_close_device(ctx, dev);
		fz_set_pixmap_resolution(ctx, pix, res, res);
		if (gray) {
			grey = fz_convert_pixmap(ctx, pix, fz_device_gray(ctx), NULL, NULL, fz_default_color_params, 0);
			bit = fz_new_bitmap_from_pixmap(ctx, grey, NULL);
		}
		memset(&pcl, 0, sizeof pcl);
		fz_pcl_preset(ctx, &pcl, "generic");
		out = fz_new_output_with_path(ctx, prn, 0);
		fz_write_string(ctx, out, "\033%-12345X@PJL JOB");
		fz_write_string(ctx, out, eol);
		fz_write_string(ctx, out, "@PJL ENTER LANGUAGE=PCL");
		fz_write_string(ctx, out, eol);
		for (i = 0; i < copies; i++) {
			if (bit)
				fz_write_bitmap_as_pcl(ctx, out, bit, &pcl);
			else
				fz_write_pixmap_as_pcl(ctx, out, pix, &pcl);
		}
		fz_write_string(ctx, out, "\033E\033%-12345X@PJL EOJ");
		fz_write_string(ctx, out, eol);
		fz_write_string(ctx, out, "\033%-12345X");
		fz_close_output(ctx, out);
		rc = 0;
	}
	fz_always(ctx) {
		fz_drop_output(ctx, out);
		fz_drop_device(ctx, dev);
		fz_drop_bitmap(ctx, bit);
		fz_drop_pixmap(ctx, grey);
		fz_drop_pixmap(ctx, pix);
		fz_drop_image(ctx, img);
	}
	fz_catch(ctx)
		fprintf(stderr, "imagetoprnapi: %s: %s\n", image, fz_caught_message(ctx));
	fz_drop_context(ctx);
	return rc;
}
