package com.dorvino.phone.im

/**
 * Sorts oldest first by createTime; elements that are not MyMessage throw ClassCastException.
 */
internal class MessageCreateTimeComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(
            (first as MyMessage).message.createTime,
            (second as MyMessage).message.createTime
        )
    }
}
