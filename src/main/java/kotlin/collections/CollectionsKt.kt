/*
 * Each function here forwards its arguments to one Kotlin standard-library collection call and
 * returns that call's result, or nothing where the call only changes its receiver. The functions
 * share no state and can be called in any order. k and l first turn the bits of a mask into
 * default arguments, and they unwrap the separator, prefix and postfix with !! when those bits are
 * clear, so a null there throws NullPointerException.
 */
@file:JvmName("CollectionsKt")
@file:JvmMultifileClass

package kotlin.collections

import coveragemap.AllNetworkPredicate
import java.util.EnumSet
import kotlin.random.Random
import kotlin.reflect.jvm.internal.impl.utils.SmartList
import search.SearchKey

fun <T> a(collection: MutableCollection<in T>, elements: Iterable<T>) {
    collection.addAll(elements)
}

fun <T> b(collection: MutableCollection<in T>, elements: Sequence<T>) {
    collection.addAll(elements)
}

fun <T> c(list: SmartList<T>, elements: Array<out T>) {
    list.addAll(elements)
}

/**
 * Returns a reversed view, not a copy, so later changes to list show through it: after adding 4 to
 * [1, 2, 3] the view reads [4, 3, 2, 1].
 */
fun <T> d(list: ArrayList<T>): List<T> = list.asReversed()

/** Searches the whole of [list] for [key]. */
fun e(list: List<SearchKey>, key: SearchKey): Int = list.binarySearch(key)

/**
 * Splits the list into consecutive lists of at most size elements, and the last may be shorter:
 * five elements with size 2 give lists of 2, 2 and 1. Size must be positive.
 */
@SinceKotlin("1.2")
fun <T> f(list: ArrayList<T>, size: Int): List<List<T>> = list.chunked(size)

/**
 * Yields the size for a Collection and 10 for any other iterable.
 */
@PublishedApi
internal fun g(iterable: Iterable<*>): Int = iterable.collectionSizeOrDefault(10)

fun <T> h(list: List<T>): List<T> = list.dropLast(1)

fun <T> i(list: ArrayList<out Iterable<T>>): List<T> = list.flatten()

fun <T> j(set: Set<T>, other: Set<T>): Set<T> = set.intersect(other)

/**
 * Calls [joinTo]; each argument whose bit is set in [mask] (separator 0x2, prefix 0x4,
 * postfix 0x8, limit 0x10, truncated 0x20, transform 0x40) takes its default value.
 */
fun <T, A : Appendable> k(
    iterable: Iterable<T>,
    buffer: A,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: ((T) -> CharSequence)?,
    mask: Int,
): A = iterable.joinTo(
    buffer,
    if (mask and 0x2 != 0) ", " else separator!!,
    if (mask and 0x4 != 0) "" else prefix!!,
    if (mask and 0x8 != 0) "" else postfix!!,
    if (mask and 0x10 != 0) -1 else 0,
    if (mask and 0x20 != 0) "..." else throw NullPointerException(),
    if (mask and 0x40 != 0) null else transform,
)

/**
 * Calls [joinToString]; each argument whose bit is set in [mask] (separator 0x1, prefix 0x2,
 * postfix 0x4, limit 0x8, truncated 0x10, transform 0x20) takes its default value.
 */
fun <T> l(
    iterable: Iterable<T>,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: ((T) -> CharSequence)?,
    mask: Int,
): String = iterable.joinToString(
    if (mask and 0x1 != 0) ", " else separator!!,
    if (mask and 0x2 != 0) "" else prefix!!,
    if (mask and 0x4 != 0) "" else postfix!!,
    if (mask and 0x8 != 0) -1 else 0,
    if (mask and 0x10 != 0) "..." else throw NullPointerException(),
    if (mask and 0x20 != 0) null else transform,
)

/**
 * Gives null for an empty list.
 */
@SinceKotlin("1.4")
fun <T : Comparable<T>> m(list: ArrayList<T>): T? = list.minOrNull()

fun n(iterable: Iterable<String>): List<String> = iterable.minus("value")

/**
 * Throws NoSuchElementException when collection is empty.
 */
@SinceKotlin("1.3")
fun <T> o(collection: Collection<T>, random: Random.Default): T = collection.random(random)

fun <T> p(list: ArrayList<T>, predicate: _b) {
    list.removeAll(predicate)
}

@SinceKotlin("1.4")
@WasExperimental(ExperimentalStdlibApi::class)
fun <T> q(list: MutableList<T>) {
    list.removeFirst()
}

fun <T> r(list: ArrayList<T>, predicate: AllNetworkPredicate) {
    list.retainAll(predicate)
}

fun <E : Enum<E>> s(set: EnumSet<E>, predicate: (E) -> Boolean) {
    set.retainAll(predicate)
}

fun t(list: ArrayList<Int>): IntArray = list.toIntArray()

fun <T> u(set: Set<T>): MutableSet<T> = set.toMutableSet()

fun <T> v(set: Set<T>, other: Set<T>): Set<T> = set.union(other)
