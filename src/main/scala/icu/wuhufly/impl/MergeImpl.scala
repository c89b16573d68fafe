/*
 * Merges a new DataFrame into an existing table read through io, keeping one row per recordKey and
 * the table's original insert metadata. Old and new rows are unioned and ranked, and the winners
 * are written to a randomly named table in "default". That copy is read back, the target's
 * directory and metastore entry are removed, and the target is rewritten from the copy before the
 * copy is dropped.
 */
package icu.wuhufly.impl
import java.util.UUID

import icu.wuhufly.HDFSIO
import icu.wuhufly.Merge
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.functions.{current_timestamp, date_format}
import org.apache.spark.sql.{DataFrame, SparkSession, functions}

class MergeImpl(io: HDFSIO) extends Merge {

  /**
   * The warehouse directory is deleted recursively before the metastore entry is dropped; passing
   * spark and dbName explicitly lets this reach the temp table in "default".
   */
  private def deleteHudiTable(tbName: String)(implicit spark: SparkSession, dbName: String): Unit = {
    FileSystem.get(spark.sparkContext.hadoopConfiguration).delete(new Path(s"/user/hive/warehouse/$dbName.db/$tbName"), true)
    spark.sql(s"drop table if exists $dbName.$tbName")
  }
  def mergeIntoHDFS(tbName:String,newDF: DataFrame, recordKey: String, preCombineKey: String, partitionKey: String)
              (implicit dbName: String) = {
    implicit val spark: SparkSession = newDF.sparkSession
    val oldDF = io.readFromHDFS(tbName)

    val totalColumns = oldDF.columns
    // The two insert columns are left out so old and new share one column list; they return from
    // old_meta after ranking.
    val keepColumns = totalColumns.diff(Seq("dwd_insert_time", "dwd_insert_user"))
    oldDF.selectExpr(recordKey,"dwd_insert_time","dwd_insert_user").createOrReplaceTempView("old_meta")
    oldDF.selectExpr(keepColumns: _*).createOrReplaceTempView("old")

    // selectExpr(keepColumns) puts new rows in old's column order, because union all matches
    // columns by position.
    newDF.withColumn("dwd_modify_time", date_format(current_timestamp(), "yyyy-MM-dd HH:mm:ss"))
      .withColumn("dwd_modify_user", functions.lit("user1"))
      .selectExpr(keepColumns: _*).createOrReplaceTempView("new")

    // Rows are ranked per recordKey by preCombineKey, highest first; on a tie the old row wins
    // because changed is 0. Original insert metadata is kept for every key the table held; a new
    // key gets now and user1.
    val df = spark.sql(
      s"""
         |select t1.*,
         |  ifNull(t2.dwd_insert_time, date_format(current_timestamp(), 'yyyy-MM-dd HH:mm:ss')) as dwd_insert_time,
         |  ifNull(t2.dwd_insert_user, 'user1') as dwd_insert_user
         |from (
         |select *
         |from (
         | select *, row_number() over(partition by $recordKey order by $preCombineKey desc, changed asc) as rn
         |  from (
         |   select *, 1 as changed from new
         |   union all select *, 0 from old
         |  ) t1
         | ) t1
         |  where rn = 1
         |) t1
         |  left join old_meta t2
         |    on t1.$recordKey = t2.$recordKey
         |""".stripMargin).selectExpr(totalColumns: _*)

    /*
    If the program crashes here, the data in table may be lost or duplicated
     */
    //副本
    val tempTblName = "temp" + UUID.randomUUID().toString.replace("-", "_")
    io.writeIntoHDFS(tempTblName, df, recordKey, preCombineKey, partitionKey)(dbName = "default", needSync = true, isOverWrite = true)
    // df lazily reads the target's files, so it is materialised to the copy and reread before
    // those files are deleted.
    val resDF = io.readFromHDFS(tempTblName)(spark, "default")
    deleteHudiTable(tbName)
    io.writeIntoHDFS(tbName, resDF, recordKey, preCombineKey, partitionKey)(dbName, needSync = true, isOverWrite = true)
    deleteHudiTable(tempTblName)(spark,"default")
  }
}
