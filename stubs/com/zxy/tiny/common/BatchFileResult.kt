// Stand-in for Tiny's batch result: the compressed files of a batch, written from the app's callers
// (clinic/home/order/*OrderEditorFragment.kt, clinic/order/product/ServiceEditorFragment.kt).
package com.zxy.tiny.common

/** Paths of the compressed JPEGs, in source order; sources that could not be compressed are left out. */
class BatchFileResult(val outfiles: MutableList<String>)
