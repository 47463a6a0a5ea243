/*
 * PelvilioCmake: the native half of com.pelvilio.base.common.BlinkApp.
 *
 * Content file format, shared with whatever builds the content zips (the stand-in server too):
 *   AES-128-CBC with PKCS#7 padding; the AES key is the first 16 bytes of SHA-256 of the key
 *   bytes; the file is a random 16-byte IV followed by the ciphertext. A null or empty key means
 *   the bytes are plain and are copied as they are.
 *
 * The session key (GenerarKey) is kept at rest in the same format under a key of this library's
 * own (EncryptKey / DecryptKey).
 *
 * Paths arrive as the bytes of Java strings. Digests are returned as lowercase hex in ASCII.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/sha.h>
#include <zip.h>

#define IV_LEN 16
#define SESSION_KEY_LEN 16

static const char KEY_AT_REST[] = "com.pelvilio.base.common.BlinkApp/session-key";

typedef struct {
    unsigned char *data;
    size_t len;
} buffer;

/* A Java byte array as a NUL-terminated C copy; NULL for a null array. */
static char *copy_bytes(JNIEnv *env, jbyteArray array, size_t *len) {
    if (array == NULL) {
        if (len) *len = 0;
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, array);
    char *out = malloc((size_t) n + 1);
    if (out == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) out);
    out[n] = 0;
    if (len) *len = (size_t) n;
    return out;
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *data, size_t len) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) data);
    return out;
}

static int read_file(const char *path, buffer *out) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    size_t cap = 65536, len = 0;
    unsigned char *data = malloc(cap);
    size_t n;
    while (data != NULL && (n = fread(data + len, 1, cap - len, f)) > 0) {
        len += n;
        if (len == cap) {
            unsigned char *bigger = realloc(data, cap * 2);
            if (bigger == NULL) { free(data); data = NULL; break; }
            data = bigger;
            cap *= 2;
        }
    }
    int ok = data != NULL && !ferror(f);
    fclose(f);
    if (!ok) { free(data); return 0; }
    out->data = data;
    out->len = len;
    return 1;
}

static int write_file(const char *path, const unsigned char *data, size_t len) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return 0;
    int ok = fwrite(data, 1, len, f) == len;
    ok = (fclose(f) == 0) && ok;
    if (!ok) remove(path);
    return ok;
}

static void aes_key(const unsigned char *key, size_t key_len, unsigned char out[16]) {
    unsigned char digest[SHA256_DIGEST_LENGTH];
    SHA256(key, key_len, digest);
    memcpy(out, digest, 16);
}

/* Plain to IV + ciphertext; with no key, a copy. */
static int encrypt(const unsigned char *key, size_t key_len, const buffer *in, buffer *out) {
    if (key == NULL || key_len == 0) {
        out->data = malloc(in->len ? in->len : 1);
        if (out->data == NULL) return 0;
        memcpy(out->data, in->data, in->len);
        out->len = in->len;
        return 1;
    }
    unsigned char k[16];
    aes_key(key, key_len, k);
    out->data = malloc(IV_LEN + in->len + 16);
    if (out->data == NULL) return 0;
    if (RAND_bytes(out->data, IV_LEN) != 1) { free(out->data); out->data = NULL; return 0; }
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n1 = 0, n2 = 0;
    int ok = ctx != NULL
             && EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, k, out->data) == 1
             && EVP_EncryptUpdate(ctx, out->data + IV_LEN, &n1, in->data, (int) in->len) == 1
             && EVP_EncryptFinal_ex(ctx, out->data + IV_LEN + n1, &n2) == 1;
    EVP_CIPHER_CTX_free(ctx);
    if (!ok) { free(out->data); out->data = NULL; return 0; }
    out->len = IV_LEN + (size_t) n1 + (size_t) n2;
    return 1;
}

/* IV + ciphertext to plain; with no key, a copy. Fails on a wrong key (bad padding). */
static int decrypt(const unsigned char *key, size_t key_len, const buffer *in, buffer *out) {
    if (key == NULL || key_len == 0) {
        return encrypt(NULL, 0, in, out);
    }
    if (in->len < IV_LEN + 16 || (in->len - IV_LEN) % 16 != 0) return 0;
    unsigned char k[16];
    aes_key(key, key_len, k);
    out->data = malloc(in->len);
    if (out->data == NULL) return 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n1 = 0, n2 = 0;
    int ok = ctx != NULL
             && EVP_DecryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, k, in->data) == 1
             && EVP_DecryptUpdate(ctx, out->data, &n1, in->data + IV_LEN, (int) (in->len - IV_LEN)) == 1
             && EVP_DecryptFinal_ex(ctx, out->data + n1, &n2) == 1;
    EVP_CIPHER_CTX_free(ctx);
    if (!ok) { free(out->data); out->data = NULL; return 0; }
    out->len = (size_t) n1 + (size_t) n2;
    return 1;
}

/* Reads src, decrypts it with k1 (if any), encrypts it with k2 (if any) and writes dst. */
static jboolean transform_file(JNIEnv *env, jbyteArray src, jbyteArray dst, jbyteArray k1, jbyteArray k2) {
    size_t l1, l2;
    char *src_path = copy_bytes(env, src, NULL);
    char *dst_path = copy_bytes(env, dst, NULL);
    char *key1 = copy_bytes(env, k1, &l1);
    char *key2 = copy_bytes(env, k2, &l2);
    buffer in = {0}, plain = {0}, out = {0};
    int ok = src_path != NULL && dst_path != NULL
             && read_file(src_path, &in)
             && decrypt((unsigned char *) key1, l1, &in, &plain)
             && encrypt((unsigned char *) key2, l2, &plain, &out)
             && write_file(dst_path, out.data, out.len);
    free(in.data); free(plain.data); free(out.data);
    free(src_path); free(dst_path); free(key1); free(key2);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_pelvilio_base_common_BlinkApp_DecryptEncryptFile(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jbyteArray srcKey, jbyteArray dstKey) {
    return transform_file(env, src, dst, srcKey, dstKey);
}

JNIEXPORT jboolean JNICALL Java_com_pelvilio_base_common_BlinkApp_EncryptFile(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jbyteArray key) {
    return transform_file(env, src, dst, NULL, key);
}

JNIEXPORT jboolean JNICALL Java_com_pelvilio_base_common_BlinkApp_DecryptFile(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jbyteArray key) {
    return transform_file(env, src, dst, key, NULL);
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvilio_base_common_BlinkApp_DecryptFromFileToData(
        JNIEnv *env, jclass cls, jbyteArray path, jbyteArray key) {
    size_t key_len;
    char *file = copy_bytes(env, path, NULL);
    char *k = copy_bytes(env, key, &key_len);
    buffer in = {0}, plain = {0};
    jbyteArray result = NULL;
    if (file != NULL && read_file(file, &in) && decrypt((unsigned char *) k, key_len, &in, &plain)) {
        result = to_java(env, plain.data, plain.len);
    }
    free(in.data); free(plain.data); free(file); free(k);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvilio_base_common_BlinkApp_GenerarKey(JNIEnv *env, jclass cls) {
    unsigned char key[SESSION_KEY_LEN];
    if (RAND_bytes(key, sizeof key) != 1) return NULL;
    return to_java(env, key, sizeof key);
}

static jbyteArray protect(JNIEnv *env, jbyteArray key, int encrypting) {
    if (key == NULL) return NULL;
    size_t len;
    char *data = copy_bytes(env, key, &len);
    buffer in = {(unsigned char *) data, len}, out = {0};
    jbyteArray result = NULL;
    int ok = data != NULL && (encrypting
        ? encrypt((const unsigned char *) KEY_AT_REST, strlen(KEY_AT_REST), &in, &out)
        : decrypt((const unsigned char *) KEY_AT_REST, strlen(KEY_AT_REST), &in, &out));
    if (ok) result = to_java(env, out.data, out.len);
    free(out.data); free(data);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvilio_base_common_BlinkApp_EncryptKey(JNIEnv *env, jclass cls, jbyteArray key) {
    return protect(env, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvilio_base_common_BlinkApp_DecryptKey(JNIEnv *env, jclass cls, jbyteArray key) {
    return protect(env, key, 0);
}

static int make_dirs(char *path) {
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(path, 0777) != 0 && errno != EEXIST) { *p = '/'; return 0; }
            *p = '/';
        }
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_pelvilio_base_common_BlinkApp_Unzip(
        JNIEnv *env, jclass cls, jbyteArray zipPath, jbyteArray dstDir) {
    char *zip_path = copy_bytes(env, zipPath, NULL);
    char *dst = copy_bytes(env, dstDir, NULL);
    int err = 0, ok = zip_path != NULL && dst != NULL;
    zip_t *archive = ok ? zip_open(zip_path, ZIP_RDONLY, &err) : NULL;
    ok = archive != NULL;
    zip_int64_t count = ok ? zip_get_num_entries(archive, 0) : 0;
    unsigned char chunk[65536];
    for (zip_int64_t i = 0; ok && i < count; i++) {
        zip_stat_t st;
        if (zip_stat_index(archive, (zip_uint64_t) i, 0, &st) != 0) { ok = 0; break; }
        size_t name_len = strlen(st.name);
        if (name_len == 0 || st.name[name_len - 1] == '/' || st.size == 0) continue;
        if (st.name[0] == '/' || strstr(st.name, "..") != NULL) { ok = 0; break; }
        size_t out_len = strlen(dst) + name_len + 6;
        char *out_path = malloc(out_len);
        if (out_path == NULL) { ok = 0; break; }
        snprintf(out_path, out_len, "%s/%s.tmp", dst, st.name);
        zip_file_t *entry = make_dirs(out_path) ? zip_fopen_index(archive, (zip_uint64_t) i, 0) : NULL;
        FILE *f = entry != NULL ? fopen(out_path, "wb") : NULL;
        zip_int64_t n;
        ok = f != NULL;
        while (ok && (n = zip_fread(entry, chunk, sizeof chunk)) > 0) {
            ok = fwrite(chunk, 1, (size_t) n, f) == (size_t) n;
        }
        if (ok && n < 0) ok = 0;
        if (f != NULL && fclose(f) != 0) ok = 0;
        if (entry != NULL) zip_fclose(entry);
        free(out_path);
    }
    if (archive != NULL) zip_discard(archive);
    free(zip_path); free(dst);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jbyteArray digest_file(JNIEnv *env, jbyteArray path, const EVP_MD *md) {
    char *file_path = copy_bytes(env, path, NULL);
    FILE *f = file_path != NULL ? fopen(file_path, "rb") : NULL;
    free(file_path);
    if (f == NULL) return NULL;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    unsigned char chunk[65536], digest[EVP_MAX_MD_SIZE];
    unsigned int digest_len = 0;
    size_t n;
    int ok = ctx != NULL && EVP_DigestInit_ex(ctx, md, NULL) == 1;
    while (ok && (n = fread(chunk, 1, sizeof chunk, f)) > 0) {
        ok = EVP_DigestUpdate(ctx, chunk, n) == 1;
    }
    ok = ok && !ferror(f) && EVP_DigestFinal_ex(ctx, digest, &digest_len) == 1;
    fclose(f);
    EVP_MD_CTX_free(ctx);
    if (!ok) return NULL;
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    for (unsigned int i = 0; i < digest_len; i++) sprintf(hex + 2 * i, "%02x", digest[i]);
    return to_java(env, (unsigned char *) hex, 2 * digest_len);
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvilio_base_common_BlinkApp_GetSHA1FromFile(JNIEnv *env, jclass cls, jbyteArray path) {
    return digest_file(env, path, EVP_sha1());
}

JNIEXPORT jbyteArray JNICALL Java_com_pelvilio_base_common_BlinkApp_GetMD5FromFile(JNIEnv *env, jclass cls, jbyteArray path) {
    return digest_file(env, path, EVP_md5());
}
