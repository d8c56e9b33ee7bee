/*
 * Compares MyMessage items by the wrapped message's createTime; equal times return 0.
 */
package com.dorvino.phone.im

/**
 * Sorts oldest first by createTime.
 */
internal class MessageCreateTimeComparator : Comparator<MyMessage> {
    override fun compare(first: MyMessage, second: MyMessage): Int {
        return compareValues(
            first.message.createTime,
            second.message.createTime
        )
    }
}
