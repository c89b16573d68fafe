/*
 * Stores tables as Hudi datasets under /user/hive/warehouse/<db>.db/<table>, and reads and writes
 * build that same path, so a table written here is the one later reads load.
 */
package icu.wuhufly.impl

import icu.wuhufly.HDFSIO
import org.apache.spark.sql.{DataFrame, SaveMode, SparkSession}

class HDFSIOImpl extends HDFSIO {
  def readFromHDFS(tbName: String)(implicit spark: SparkSession, dbName: String): DataFrame = {
    val df = spark.read.format("hudi").load(s"/user/hive/warehouse/$dbName.db/$tbName")
    // Drops Hudi's _hoodie_ metadata columns so callers see only the data columns.
    df.drop(df.columns.filter(_.startsWith("_hoodie_")): _*)
  }
  def writeIntoHDFS(tbName: String, df: DataFrame, recordKey: String, preCombineKey: String, partitionKey: String)
                   (dbName: String, needSync: Boolean, isOverWrite: Boolean): Unit = {
    df.write.format("hudi")
      .option("hoodie.table.name", tbName)
      .option("hoodie.datasource.write.recordkey.field", recordKey)
      .option("hoodie.datasource.write.precombine.field", preCombineKey)
      .option("hoodie.datasource.write.partitionpath.field", partitionKey)
      .option("hoodie.datasource.hive_sync.enable", needSync)
      .option("hoodie.datasource.hive_sync.mode", "hms")
      .option("hoodie.datasource.hive_sync.database", dbName)
      .option("hoodie.datasource.hive_sync.table", tbName)
      .mode(if (isOverWrite) SaveMode.Overwrite else SaveMode.Append)
      .save(s"/user/hive/warehouse/$dbName.db/$tbName")
  }
}
