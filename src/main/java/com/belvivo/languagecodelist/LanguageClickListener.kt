/*
 * Callbacks the adapter raises for row taps and delete taps.
 */
package com.belvivo.languagecodelist

import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode

interface LanguageClickListener {
    fun onClick(language: LanguageCode)
    fun onClickDelete(position: Int)
}
