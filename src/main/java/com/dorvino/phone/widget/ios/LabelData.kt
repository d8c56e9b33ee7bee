/*
 * Declares a serializable, abstract base for label data that also implements SheetModel.
 */
package com.dorvino.phone.widget.ios

import java.io.Serializable

abstract class LabelData : SheetModel, Serializable
