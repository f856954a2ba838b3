/*
 * Stand-in for the native library jni_mupdf (a PDF renderer, not rebuilt), loaded by FileManagerActivity;
 * Debian's libmupdf does the work:
 *   IsNeedsPassword(pdfPath): true when the PDF cannot be opened without a password (false when it cannot be read).
 *   OpenFilegetPageCount(pdfPath, password): the page count; 0 when it cannot be opened with that password.
 *   render(pdfPath, password, page, dpi, unused, outDir): writes page (1-based) at dpi as the JPEG
 *     outDir/pdf_page<page>.jpg, making outDir if missing; returns that path, or null when it fails.
 * jniSNMP and jniSLP are never called and are left out.
 */
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <jni.h>
#include <jpeglib.h>
#include <mupdf/fitz.h>

static fz_context *new_context(void)
{
	fz_context *ctx = fz_new_context(NULL, NULL, FZ_STORE_DEFAULT);

	if (ctx)
		fz_register_document_handlers(ctx);
	return ctx;
}

/* Opens the document, authenticated with password when it needs one; throws when that fails. */
static fz_document *open_pdf(fz_context *ctx, const char *path, const char *password)
{
	fz_document *doc = fz_open_document(ctx, path);

	if (fz_needs_password(ctx, doc) && !fz_authenticate_password(ctx, doc, password)) {
		fz_drop_document(ctx, doc);
		fz_throw(ctx, FZ_ERROR_GENERIC, "wrong password");
	}
	return doc;
}

/* Writes an RGB pixmap without alpha as a JPEG file; 0 when done. */
static int write_jpeg(fz_context *ctx, fz_pixmap *pix, const char *path)
{
	struct jpeg_compress_struct c;
	struct jpeg_error_mgr err;
	unsigned char *buf = NULL, *row;
	unsigned long len = 0;
	FILE *f;
	int y, rc = -1;

	c.err = jpeg_std_error(&err);
	jpeg_create_compress(&c);
	jpeg_mem_dest(&c, &buf, &len);
	c.image_width = fz_pixmap_width(ctx, pix);
	c.image_height = fz_pixmap_height(ctx, pix);
	c.input_components = 3;
	c.in_color_space = JCS_RGB;
	jpeg_set_defaults(&c);
	jpeg_set_quality(&c, 90, TRUE);
	jpeg_start_compress(&c, TRUE);
	for (y = 0; y < (int)c.image_height; y++) {
		row = fz_pixmap_samples(ctx, pix) + (size_t)y * fz_pixmap_stride(ctx, pix);
		jpeg_write_scanlines(&c, &row, 1);
	}
	jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	if ((f = fopen(path, "wb"))) {
		if (fwrite(buf, 1, len, f) == len)
			rc = 0;
		if (fclose(f))
			rc = -1;
	}
	free(buf);
	return rc;
}

JNIEXPORT jboolean JNICALL Java_com_selvania_mph_FileManagerActivity_IsNeedsPassword(JNIEnv *env, jobject self,
		jstring pdfPath)
{
	const char *path = (*env)->GetStringUTFChars(env, pdfPath, NULL);
	fz_context *ctx = new_context();
	fz_document *doc = NULL;
	int needs = 0;

	if (ctx) {
		fz_var(doc);
		fz_var(needs);
		fz_try(ctx) {
			doc = fz_open_document(ctx, path);
			needs = fz_needs_password(ctx, doc);
		}
		fz_always(ctx)
			fz_drop_document(ctx, doc);
		fz_catch(ctx)
			fprintf(stderr, "IsNeedsPassword: %s: %s\n", path, fz_caught_message(ctx));
		fz_drop_context(ctx);
	}
	(*env)->ReleaseStringUTFChars(env, pdfPath, path);
	return needs ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_selvania_mph_FileManagerActivity_OpenFilegetPageCount(JNIEnv *env, jobject self,
		jstring pdfPath, jstring password)
{
	const char *path = (*env)->GetStringUTFChars(env, pdfPath, NULL);
	const char *pwd = (*env)->GetStringUTFChars(env, password, NULL);
	fz_context *ctx = new_context();
	fz_document *doc = NULL;
	int count = 0;

	if (ctx) {
		fz_var(doc);
		fz_var(count);
		fz_try(ctx) {
			doc = open_pdf(ctx, path, pwd);
			count = fz_count_pages(ctx, doc);
		}
		fz_always(ctx)
			fz_drop_document(ctx, doc);
		fz_catch(ctx)
			fprintf(stderr, "OpenFilegetPageCount: %s: %s\n", path, fz_caught_message(ctx));
		fz_drop_context(ctx);
	}
	(*env)->ReleaseStringUTFChars(env, password, pwd);
	(*env)->ReleaseStringUTFChars(env, pdfPath, path);
	return count;
}

JNIEXPORT jstring JNICALL Java_com_selvania_mph_FileManagerActivity_render(JNIEnv *env, jobject self,
		jstring pdfPath, jstring password, jint page, jint dpi, jint unused, jstring outDir)
{
	const char *path = (*env)->GetStringUTFChars(env, pdfPath, NULL);
	const char *pwd = (*env)->GetStringUTFChars(env, password, NULL);
	const char *dir = (*env)->GetStringUTFChars(env, outDir, NULL);
	fz_context *ctx = new_context();
	fz_document *doc = NULL;
	fz_pixmap *pix = NULL;
	char jpg[4096];
	int ok = 0;

	snprintf(jpg, sizeof jpg, "%s/pdf_page%d.jpg", dir, (int)page);
	mkdir(dir, 0777);
	if (ctx) {
		fz_var(doc);
		fz_var(pix);
		fz_var(ok);
		fz_try(ctx) {
			doc = open_pdf(ctx, path, pwd);
			pix = fz_new_pixmap_from_page_number(ctx, doc, page - 1, fz_scale(dpi / 72.0f, dpi / 72.0f),
					fz_device_rgb(ctx), 0);
			ok = write_jpeg(ctx, pix, jpg) == 0;
		}
		fz_always(ctx) {
			fz_drop_pixmap(ctx, pix);
			fz_drop_document(ctx, doc);
		}
		fz_catch(ctx)
			fprintf(stderr, "render: %s page %d: %s\n", path, (int)page, fz_caught_message(ctx));
		fz_drop_context(ctx);
	}
	(*env)->ReleaseStringUTFChars(env, outDir, dir);
	(*env)->ReleaseStringUTFChars(env, password, pwd);
	(*env)->ReleaseStringUTFChars(env, pdfPath, path);
	return ok ? (*env)->NewStringUTF(env, jpg) : NULL;
}
