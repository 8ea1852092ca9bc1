/*
 * Forwards each write straight to LanguageDao and exposes its name-ordered Flow, so callers need
 * only this object.
 */
package com.belvivo.languagecodelist.BBDD.repository

import com.belvivo.languagecodelist.BBDD.dao.LanguageDao
import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode
import kotlinx.coroutines.flow.Flow

class LanguageRepository(private val dao: LanguageDao) {

    // Cargar una lista completa y ordenada con todos los idiomas
    val allLanguages: Flow<List<LanguageCode>> = dao.getAll()

    // ---- INSERT - DELETE - UPDATE
    suspend fun insert(language: LanguageCode){
        dao.insert(language)
    }
    suspend fun delete(language: LanguageCode){
        dao.delete(language)
    }
    suspend fun update(language: LanguageCode){
        dao.update(language)
    }
    suspend fun deleteAll(){
        // The row count that dao.deleteAll returns is discarded here.
        dao.deleteAll()
    }
}
