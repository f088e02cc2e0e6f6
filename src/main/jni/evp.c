/* Natives of cn.syrerel.platform.util.EvpUtil: AES-256-CBC through OpenSSL's EVP API, with a key
 * chosen by the type argument, a random IV before the cipher text, and Base64 text out. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

static void type_key(int type, unsigned char key[32])
{
	char seed[64];
	unsigned int len = 32;
	int n = snprintf(seed, sizeof(seed), "cn.syrerel.platform.evp/%d", type);
	EVP_Digest(seed, n, key, &len, EVP_sha256(), NULL);
}

/* Runs the cipher over in; returns the output length, or -1. */
static int crypt(int type, int enc, const unsigned char *iv, const unsigned char *in, int len, unsigned char *out)
{
	unsigned char key[32];
	int n = 0, last = 0, ok;
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	type_key(type, key);
	ok = EVP_CipherInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv, enc)
		&& EVP_CipherUpdate(ctx, out, &n, in, len)
		&& EVP_CipherFinal_ex(ctx, out + n, &last);
	EVP_CIPHER_CTX_free(ctx);
	return ok ? n + last : -1;
}

JNIEXPORT jstring JNICALL Java_cn_syrerel_platform_util_EvpUtil_encrypt(JNIEnv *env, jclass cls, jint type, jstring text)
{
	if (text == NULL)
		return NULL;
	const char *plain = (*env)->GetStringUTFChars(env, text, NULL);
	int len = strlen(plain), n;
	unsigned char *raw = malloc(16 + len + 16), *b64 = malloc(4 * (len + 32) / 3 + 8);
	jstring result = NULL;
	RAND_bytes(raw, 16);
	n = crypt(type, 1, raw, (const unsigned char *)plain, len, raw + 16);
	(*env)->ReleaseStringUTFChars(env, text, plain);
	if (n >= 0) {
		EVP_EncodeBlock(b64, raw, 16 + n);
		result = (*env)->NewStringUTF(env, (char *)b64);
	}
	free(raw);
	free(b64);
	return result;
}

JNIEXPORT jstring JNICALL Java_cn_syrerel_platform_util_EvpUtil_decrypt(JNIEnv *env, jclass cls, jint type, jstring text)
{
	if (text == NULL)
		return NULL;
	const char *b64 = (*env)->GetStringUTFChars(env, text, NULL);
	int len = strlen(b64), n;
	unsigned char *raw = malloc(len + 4), *plain = malloc(len + 20);
	jstring result = NULL;
	n = EVP_DecodeBlock(raw, (const unsigned char *)b64, len);
	if (n > 0 && len >= 2)
		n -= (b64[len - 1] == '=') + (b64[len - 2] == '=');
	(*env)->ReleaseStringUTFChars(env, text, b64);
	if (n > 16 && (n = crypt(type, 0, raw, raw + 16, n - 16, plain)) >= 0) {
		plain[n] = 0;
		result = (*env)->NewStringUTF(env, (char *)plain);
	}
	free(raw);
	free(plain);
	return result;
}
