package com.dorvino.phone.tools

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups the digits of a mobile number as 3-4-4 with spaces while it is typed, e.g. "138 1234 5678".
 */
class PhoneTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val digits = (s ?: return).toString().replace(" ", "")
        val formatted = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) formatted.append(' ')
            formatted.append(c)
        }
        if (formatted.toString() != s.toString()) {
            editText.removeTextChangedListener(this)
            editText.setText(formatted)
            editText.setSelection(editText.text.length)
            editText.addTextChangedListener(this)
        }
    }
}
