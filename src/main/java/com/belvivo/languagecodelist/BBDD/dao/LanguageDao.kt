/*
 * Declares the Room access to the language_name table: writes are suspend functions for
 * coroutines, and reads stream as a Flow.
 */
package com.belvivo.languagecodelist.BBDD.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode
import kotlinx.coroutines.flow.Flow

// Definicion e incialfacion de las funciones para Crear-Borrar-Modificar uan lista de idiomas
@Dao
interface LanguageDao {
    /**
     * An id of 0 lets Room generate a key, while an existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(language: LanguageCode)

    @Delete
    suspend fun delete(language: LanguageCode)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(language: LanguageCode)

    /**
     * Room re-emits the whole sorted list whenever the table changes.
     */
    @Query("SELECT * FROM language_name ORDER BY name")
    fun getAll(): Flow<List<LanguageCode>>

    /**
     * Returns the number of rows removed, which is 0 on an empty table.
     */
    @Query("DELETE FROM language_name")
    suspend fun deleteAll(): Int
}
