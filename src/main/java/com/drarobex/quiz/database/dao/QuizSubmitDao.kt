package com.drarobex.quiz.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity

/** The submitted answers kept on the device (table quiz_submit_data_table). */
@Dao
interface QuizSubmitDao {

    /** A later answer to the same question replaces the earlier one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: QuizDataSubmitTableEntity)

    @Query("SELECT * FROM quiz_submit_data_table WHERE quiz_attempt_id = :attemptId ORDER BY quiz_attempt_time")
    fun getSubmissions(attemptId: Int): List<QuizDataSubmitTableEntity>

    @Query("DELETE FROM quiz_submit_data_table WHERE quiz_attempt_id = :attemptId")
    fun deleteSubmissions(attemptId: Int)
}
