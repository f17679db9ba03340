/*
 * Stand-in for the Mono (Xamarin.Android) runtime's native library, libmonodroid.so, which binds
 * the Java peers' native n_ methods to managed code. Here mono.android.Runtime.bind registers
 * (JNI RegisterNatives) each n_ method as a libffi closure of its own signature; the closure boxes
 * the call's arguments, hands them to mono.android.Runtime.dispatch and unboxes its answer.
 */
#include <jni.h>
#include <ffi.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    ffi_cif cif;
    ffi_type *types[258];
    char args[256];
    char ret;
    jint id;
} Bound;

static const char prims[] = "ZBCSIJFD";
static const char *boxes[] = {"java/lang/Boolean", "java/lang/Byte", "java/lang/Character", "java/lang/Short",
                              "java/lang/Integer", "java/lang/Long", "java/lang/Float", "java/lang/Double"};
static const char *unboxes[] = {"booleanValue", "byteValue", "charValue", "shortValue",
                                "intValue", "longValue", "floatValue", "doubleValue"};
static ffi_type *ffiTypes[] = {&ffi_type_uint8, &ffi_type_sint8, &ffi_type_uint16, &ffi_type_sint16,
                               &ffi_type_sint32, &ffi_type_sint64, &ffi_type_float, &ffi_type_double};
static jclass runtime, object, boxClass[8];
static jmethodID dispatch, valueOf[8], unbox[8];

static void call(ffi_cif *cif, void *ret, void **values, void *data) {
    Bound *b = data;
    JNIEnv *env = *(JNIEnv **) values[0];
    jsize n = (jsize) strlen(b->args);
    jobjectArray args = (*env)->NewObjectArray(env, n, object, NULL);
    for (jsize i = 0; i < n; i++) {
        const char *p = strchr(prims, b->args[i]);
        jobject arg;
        jvalue v;
        if (p) {
            memcpy(&v, values[i + 2], b->types[i + 2]->size);
            arg = (*env)->CallStaticObjectMethodA(env, boxClass[p - prims], valueOf[p - prims], &v);
        } else {
            arg = *(jobject *) values[i + 2];
        }
        (*env)->SetObjectArrayElement(env, args, i, arg);
    }
    jobject r = (*env)->CallStaticObjectMethod(env, runtime, dispatch, b->id, *(jobject *) values[1], args);
    if (b->ret == 'L') {
        *(jobject *) ret = r;
        return;
    }
    if (r == NULL || b->ret == 'V') {
        return; /* void, or the dispatcher threw: Java reads no answer */
    }
    jmethodID m = unbox[strchr(prims, b->ret) - prims];
    switch (b->ret) {
    case 'Z': *(ffi_arg *) ret = (*env)->CallBooleanMethod(env, r, m); break;
    case 'B': *(ffi_sarg *) ret = (*env)->CallByteMethod(env, r, m); break;
    case 'C': *(ffi_arg *) ret = (*env)->CallCharMethod(env, r, m); break;
    case 'S': *(ffi_sarg *) ret = (*env)->CallShortMethod(env, r, m); break;
    case 'I': *(ffi_sarg *) ret = (*env)->CallIntMethod(env, r, m); break;
    case 'J': *(jlong *) ret = (*env)->CallLongMethod(env, r, m); break;
    case 'F': *(jfloat *) ret = (*env)->CallFloatMethod(env, r, m); break;
    case 'D': *(jdouble *) ret = (*env)->CallDoubleMethod(env, r, m); break;
    }
}

/* The type letter of the JNI type at *s (arrays and classes are 'L'); moves s past it. */
static char next(const char **s) {
    char c = **s;
    while (**s == '[') (*s)++;
    if (**s == 'L') *s = strchr(*s, ';');
    (*s)++;
    return c == '[' ? 'L' : c;
}

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass rt, jclass cls, jstring name, jstring signature, jint id) {
    if (runtime == NULL) {
        runtime = (*env)->NewGlobalRef(env, rt);
        object = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
        dispatch = (*env)->GetStaticMethodID(env, rt, "dispatch", "(ILjava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
        for (int i = 0; i < 8; i++) {
            char sig[64];
            boxClass[i] = (*env)->NewGlobalRef(env, (*env)->FindClass(env, boxes[i]));
            snprintf(sig, sizeof sig, "(%c)L%s;", prims[i], boxes[i]);
            valueOf[i] = (*env)->GetStaticMethodID(env, boxClass[i], "valueOf", sig);
            snprintf(sig, sizeof sig, "()%c", prims[i]);
            unbox[i] = (*env)->GetMethodID(env, boxClass[i], unboxes[i], sig);
        }
    }
    Bound *b = calloc(1, sizeof(Bound));
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *sig = (*env)->GetStringUTFChars(env, signature, NULL);
    const char *s = sig + 1;
    int count = 0;
    b->types[0] = b->types[1] = &ffi_type_pointer;
    while (*s != ')') {
        char t = next(&s);
        const char *p = strchr(prims, t);
        b->args[count] = t;
        b->types[2 + count++] = p ? ffiTypes[p - prims] : &ffi_type_pointer;
    }
    s++;
    b->ret = next(&s);
    b->id = id;
    const char *p = strchr(prims, b->ret);
    ffi_type *ret = b->ret == 'V' ? &ffi_type_void : p ? ffiTypes[p - prims] : &ffi_type_pointer;
    void *code;
    ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
    ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, count + 2, ret, b->types);
    ffi_prep_closure_loc(closure, &b->cif, call, b, code);
    JNINativeMethod method = {(char *) n, (char *) sig, code};
    (*env)->RegisterNatives(env, cls, &method, 1);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, signature, sig);
}
