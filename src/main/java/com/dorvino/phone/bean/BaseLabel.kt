/*
 * Abstract LabelData subtype that adds no members, leaving every override to its subclasses.
 */
package com.dorvino.phone.bean

import com.dorvino.phone.widget.ios.LabelData

abstract class BaseLabel : LabelData()
