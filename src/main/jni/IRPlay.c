/*
 * libIRPlay: reads a remote's script (wapsh0.cfg) for JNILibrary and keeps its button list.
 * The script is one line: a marker character, the remote's title, '#', then the button list
 * "order;posX;posY|order;posX;posY|...".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *word_list = NULL;
static size_t word_length = 0;

JNIEXPORT jint JNICALL Java_com_welrilio_irplay_model_JNILibrary_RunFromDisk(
		JNIEnv *env, jobject self, jstring filename, jstring path) {
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
	char *full = malloc(strlen(dir) + strlen(name) + 1);
	strcpy(full, dir);
	strcat(full, name);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	(*env)->ReleaseStringUTFChars(env, path, dir);

	free(word_list);
	word_list = NULL;
	word_length = 0;

	FILE *file = fopen(full, "rb");
	free(full);
	if (file == NULL) {
		return -1;
	}
	char *script = NULL;
	size_t size = 0, capacity = 0, got;
	do {
		if (size == capacity) {
			capacity = capacity ? capacity * 2 : 1024;
			script = realloc(script, capacity);
		}
		got = fread(script + size, 1, capacity - size, file);
		size += got;
	} while (got > 0);
	fclose(file);

	char *mark = memchr(script, '#', size);
	if (mark != NULL) {
		char *start = mark + 1;
		size_t length = size - (size_t) (start - script);
		while (length > 0 && (start[length - 1] == '\n' || start[length - 1] == '\r')) {
			length--;
		}
		word_list = malloc(length + 1);
		memcpy(word_list, start, length);
		word_length = length;
	}
	free(script);
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_welrilio_irplay_model_JNILibrary_getWordString(
		JNIEnv *env, jobject self) {
	jbyteArray bytes = (*env)->NewByteArray(env, (jsize) word_length);
	if (word_length > 0) {
		(*env)->SetByteArrayRegion(env, bytes, 0, (jsize) word_length, (const jbyte *) word_list);
	}
	return bytes;
}
