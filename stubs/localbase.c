/*
 * Native stand-in for the plug-in's natives that run outside the browser
 * (mellatix.tango.structures.LocalBase): the local port comes from the
 * setting LOCALBASE_PORT (-1 when unset), and audio is available when the
 * machine has a sound device. The build compiles it into target/liblocalbase.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_mellatix_tango_structures_LocalBase_getLocalPort(JNIEnv *env, jobject self)
{
  const char *port = getenv("LOCALBASE_PORT");
  return port == NULL ? -1 : atoi(port);
}

JNIEXPORT jint JNICALL
Java_mellatix_tango_structures_LocalBase_audioAvailable(JNIEnv *env, jobject self)
{
  return access("/dev/snd", F_OK) == 0 ? 1 : 0;
}
