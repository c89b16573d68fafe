/*
 * Runs a local Spark demo with Hive support. It seeds the dwd table user_info with three rows,
 * merges three incoming rows into it, then prints the table sorted by id. The implicit spark and
 * dbName serve both the merge and the final read.
 */
package icu.wuhufly

import icu.wuhufly.impl.{HDFSIOImpl, MergeImpl}
import org.apache.spark.sql.SparkSession

object MergeExample {
  def main(args: Array[String]): Unit = {
    implicit val spark: SparkSession = SparkSession.builder().master("local[*]")
      .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer").enableHiveSupport().getOrCreate()
    spark.sparkContext.setLogLevel("WARN")
    import spark.implicits._
    implicit val dbName: String = "dwd"
    val io = new HDFSIOImpl
    // t is the seed time and later is newer: incoming ids 1 and 4 carry later, id 2 repeats t, and
    // id 4 is not in the seed.
    val (t, later) = ("2026-01-01 00:00:00", "2026-02-01 00:00:00")
    io.writeIntoHDFS("user_info", Seq(1, 2, 3).map(i => (i, s"n$i", t, "20260101", "u0", t, "u0", t)).toDF("id", "name",
      "operate_time", "etl_date", "dwd_insert_user", "dwd_insert_time", "dwd_modify_user", "dwd_modify_time"),
      "id", "operate_time", "etl_date")(dbName, needSync = true, isOverWrite = true)
    new MergeImpl(io).mergeIntoHDFS("user_info", Seq((1, "a2", later, "20260101"), (2, "b2", t, "20260101"),
      (4, "d", later, "20260101")).toDF("id", "name", "operate_time", "etl_date"), "id", "operate_time", "etl_date")
    io.readFromHDFS("user_info").orderBy("id").show(false)
  }
}
