/*
 * Pairs an id with a clinic icon string; both are required, with no defaults.
 */
package com.dorvino.phone.bean

class UploadHead(
        var id: String,
        var clinicIcon: String
)
