/*
 * Stand-in for the native library "s" behind FileLoader.d, which can't be had: a keyless
 * reversible cipher over one block. Each byte is XORed with a value that depends on its place in
 * the block, so forward (encrypt) and !forward (decrypt) are the same step, and callers that work
 * in 1024-byte blocks get each block back as it was.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_dalvino_live2d_util_FileLoader_d(JNIEnv *env, jclass cls,
        jbyteArray data, jboolean forward) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    for (jsize i = 0; i < n; i++)
        b[i] ^= (jbyte) (0x5a + i * 7);
    (*env)->ReleaseByteArrayElements(env, data, b, 0);
}
