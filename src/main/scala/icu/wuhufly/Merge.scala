/*
 * Declares merging a new DataFrame into a stored table by record, precombine and partition keys.
 */
package icu.wuhufly

import org.apache.spark.sql.DataFrame

trait Merge {
  def mergeIntoHDFS(tbName: String, newDF: DataFrame, recordKey: String, preCombineKey: String, partitionKey: String)
                   (implicit dbName: String): Unit
}
