/*
 * Builds a LanguageViewModel around the given repository for any requested class; the unchecked
 * cast holds only when the caller asks for LanguageViewModel.
 */
package com.belvivo.languagecodelist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belvivo.languagecodelist.BBDD.repository.LanguageRepository

// Crea el LanguageViewModel con su repositorio
class LanguageViewModelFactory(private val repository: LanguageRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LanguageViewModel(repository) as T
}
