/*
 * Backs a bounded queue with an ArrayList whose head is index 0, so with a comparator the head is
 * the smallest element. offer is the same as add. peek and poll return null when empty, while
 * element and remove throw NoSuchElementException.
 */
package com.xi.mediation.utils

import java.util.Queue

class PriorityLimitUniqueQueue <T> (
    private val limit: Int,
    private val comparator: Comparator<in T>?
) : ArrayList<T>(limit), Queue<T> {
    // An equal element is replaced in place; the list is re-sorted and trimmed to the limit.
    override fun add(item: T): Boolean {
        val index = indexOf(item)
        // A replaced duplicate returns false because the size did not change.
        val added = if (index >= 0) {
            this[index] = item
            false
        } else {
            super.add(item)
        }

        comparator?.let { sortWith(it) }

        // One removal is enough because add grows the size by at most one. Example: with limit 2,
        // ascending order and [1, 3] held, adding 5 trims 5 itself and returns false, while adding
        // 2 drops 3 and returns true. With no comparator a new item is always last, so once the
        // queue is full it is dropped.
        if (size > limit) {
            if (removeAt(size - 1) == item) {
                return false
            }
        }
        return added
    }

    override val size: Int
        get() = super.size

    override fun offer(element: T): Boolean {
        return add(element)
    }

    override fun remove(): T {
        if (size <= 0) {
            throw NoSuchElementException()
        }
        return removeAt(0)
    }

    override fun element(): T {
        if (size <= 0) {
            throw NoSuchElementException()
        }
        return get(0)
    }

    override fun peek(): T? {
        return if (size > 0) get(0) else null
    }

    override fun poll(): T? {
        return if (size > 0) removeAt(0) else null
    }
}
