/*
 * Provides one process-wide Room database that holds the quiz submission table and exposes its
 * DAO. getDatabase reads the volatile field without a lock. Only when that field is null does a
 * thread lock, check again and build the database, so concurrent first calls share a single
 * instance.
 */
package com.drarobex.quiz.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.drarobex.quiz.database.dao.QuizSubmitDao
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity

@Database(entities = [QuizDataSubmitTableEntity::class], version = 3)
abstract class AppDataBase : RoomDatabase() {
    abstract fun quizSubmitDao(): QuizSubmitDao

    companion object {
        @Volatile
        private var INSTANCE: AppDataBase? = null
        fun getDatabase(context: Context): AppDataBase {
            // check if an instance of database already exists. If not, create one

            return INSTANCE ?: synchronized(this) {
                // When the version number changes and no migration exists,
                // fallbackToDestructiveMigration drops and recreates the tables, so stored
                // submissions are lost.
                if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    AppDataBase::class.java,
                    "QUIZ_DATA_BASE"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE!!
            }

        }
    }
}
