/*
 * Wraps standard sequence operations: drop, sortedWith and generateSequence stay lazy, while c
 * walks the sequence once and joins its elements with newlines, with none after the last.
 */
@file:JvmName("SequencesKt")
@file:JvmMultifileClass

package kotlin.sequences

import java.io.IOException
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.`DeserializedMemberScope$OptimizedImplementation$computeDescriptors$1$1`
import sorting.SortComparator

fun <T> a(sequence: Sequence<T>): Sequence<T> = sequence.drop(1)

/**
 * The sequence ends at the first null and can be iterated only once.
 */
fun b(nextFunction: `DeserializedMemberScope$OptimizedImplementation$computeDescriptors$1$1`) =
    generateSequence(nextFunction)

@Throws(IOException::class)
fun <T> c(sequence: Sequence<T>): String = sequence.joinToString("\n")

fun <T> d(sequence: Sequence<T>, comparator: SortComparator<T>): Sequence<T> = sequence.sortedWith(comparator)
