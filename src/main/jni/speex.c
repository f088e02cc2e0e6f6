/* JNI glue of cn.syrerel.platform.speak.encode.Speex on libspeex: one narrowband encoder and one
 * decoder, shared by every Speex object and released when the last one closes. */
#include <jni.h>
#include <speex/speex.h>

static void *enc, *dec;
static SpeexBits ebits, dbits;
static int frame_size, opened;

JNIEXPORT jint JNICALL Java_cn_syrerel_platform_speak_encode_Speex_open(JNIEnv *env, jobject obj, jint quality)
{
	if (opened++ == 0) {
		enc = speex_encoder_init(&speex_nb_mode);
		dec = speex_decoder_init(&speex_nb_mode);
		speex_bits_init(&ebits);
		speex_bits_init(&dbits);
		speex_encoder_ctl(enc, SPEEX_GET_FRAME_SIZE, &frame_size);
	}
	speex_encoder_ctl(enc, SPEEX_SET_QUALITY, &quality);
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_syrerel_platform_speak_encode_Speex_getFrameSize(JNIEnv *env, jobject obj)
{
	return frame_size;
}

JNIEXPORT jint JNICALL Java_cn_syrerel_platform_speak_encode_Speex_encode(JNIEnv *env, jobject obj,
	jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	jshort samples[frame_size];
	jbyte out[1024];
	int len = (*env)->GetArrayLength(env, encoded), n;
	(*env)->GetShortArrayRegion(env, lin, offset, frame_size, samples);
	speex_bits_reset(&ebits);
	speex_encode_int(enc, samples, &ebits);
	n = speex_bits_write(&ebits, (char *)out, len < 1024 ? len : 1024);
	(*env)->SetByteArrayRegion(env, encoded, 0, n, out);
	return n;
}

JNIEXPORT jint JNICALL Java_cn_syrerel_platform_speak_encode_Speex_decode(JNIEnv *env, jobject obj,
	jbyteArray encoded, jshortArray lin, jint size)
{
	jbyte in[1024];
	jshort out[frame_size];
	if (size > 1024)
		size = 1024;
	(*env)->GetByteArrayRegion(env, encoded, 0, size, in);
	speex_bits_read_from(&dbits, (char *)in, size);
	if (speex_decode_int(dec, &dbits, out) != 0)
		return 0;
	(*env)->SetShortArrayRegion(env, lin, 0, frame_size, out);
	return frame_size;
}

JNIEXPORT void JNICALL Java_cn_syrerel_platform_speak_encode_Speex_close(JNIEnv *env, jobject obj)
{
	if (opened > 0 && --opened == 0) {
		speex_encoder_destroy(enc);
		speex_decoder_destroy(dec);
		speex_bits_destroy(&ebits);
		speex_bits_destroy(&dbits);
	}
}
