#include <jni.h>
#include <re2/re2.h>
#include <vector>
#include "jre2_JRE2.h"

JNIEXPORT jlong JNICALL Java_jre2_JRE2_compile(JNIEnv *env, jclass, jbyteArray regex, jint options) {
    jbyte *bytes = env->GetByteArrayElements(regex, nullptr);
    re2::StringPiece pattern(reinterpret_cast<const char *>(bytes), env->GetArrayLength(regex));
    // -1 comes from the one-argument constructor; any other value is an RE2::CannedOptions.
    RE2 *re = options == -1 ? new RE2(pattern)
        : new RE2(pattern, RE2::Options(static_cast<RE2::CannedOptions>(options)));
    env->ReleaseByteArrayElements(regex, bytes, JNI_ABORT);
    if (!re->ok()) {
        env->ThrowNew(env->FindClass("jre2/JRE2Exception"), re->error().c_str());
        delete re;
        return 0;
    }
    return reinterpret_cast<jlong>(re);
}

// Returns null on no match, else an (absolute offset, length) pair per group, offset -1 for a
// group that took no part.
static jintArray match(JNIEnv *env, jlong ptr, jbyteArray input, jint pos, jint len, RE2::Anchor anchor) {
    RE2 *re = reinterpret_cast<RE2 *>(ptr);
    int n = re->NumberOfCapturingGroups() + 1;
    std::vector<re2::StringPiece> groups(n);
    std::vector<jint> result(2 * n);
    char *bytes = static_cast<char *>(env->GetPrimitiveArrayCritical(input, nullptr));
    const char *text = bytes + pos;
    bool found = re->Match(re2::StringPiece(text, len), 0, len, anchor, groups.data(), n);
    for (int i = 0; found && i < n; i++) {
        result[2 * i] = groups[i].data() == nullptr ? -1 : pos + static_cast<jint>(groups[i].data() - text);
        result[2 * i + 1] = static_cast<jint>(groups[i].size());
    }
    env->ReleasePrimitiveArrayCritical(input, bytes, JNI_ABORT);
    if (!found) {
        return nullptr;
    }
    jintArray array = env->NewIntArray(2 * n);
    env->SetIntArrayRegion(array, 0, 2 * n, result.data());
    return array;
}

JNIEXPORT jintArray JNICALL Java_jre2_JRE2_fullMatch(JNIEnv *env, jclass, jlong ptr, jbyteArray input, jint pos, jint len) {
    return match(env, ptr, input, pos, len, RE2::ANCHOR_BOTH);
}

JNIEXPORT jintArray JNICALL Java_jre2_JRE2_partialMatch(JNIEnv *env, jclass, jlong ptr, jbyteArray input, jint pos, jint len) {
    return match(env, ptr, input, pos, len, RE2::UNANCHORED);
}

JNIEXPORT void JNICALL Java_jre2_JRE2_free(JNIEnv *, jclass, jlong ptr) {
    delete reinterpret_cast<RE2 *>(ptr);
}

JNIEXPORT jint JNICALL Java_jre2_JRE2_groupCount(JNIEnv *, jclass, jlong ptr) {
    return reinterpret_cast<RE2 *>(ptr)->NumberOfCapturingGroups();
}
