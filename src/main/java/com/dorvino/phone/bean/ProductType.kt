/*
 * Declares an empty class with no properties or members.
 */
package com.dorvino.phone.bean

class ProductType
