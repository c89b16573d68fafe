/*
 * Declares reading a named table of a database into a DataFrame, and writing a DataFrame back
 * keyed by record, precombine and partition columns.
 */
package icu.wuhufly

import org.apache.spark.sql.{DataFrame, SparkSession}

trait HDFSIO {
  def readFromHDFS(tbName: String)(implicit spark: SparkSession, dbName: String): DataFrame
  def writeIntoHDFS(tbName: String, df: DataFrame, recordKey: String, preCombineKey: String, partitionKey: String)
                   (dbName: String, needSync: Boolean, isOverWrite: Boolean): Unit
}
