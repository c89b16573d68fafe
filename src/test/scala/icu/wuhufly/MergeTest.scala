/*
 * Runs the merge demo, then reads dwd.user_info through the catalog. It checks that updated and
 * new rows get user1 as modifier, that unchanged rows keep their seed audit values, and that
 * default holds no temp tables.
 */
package icu.wuhufly

import org.apache.spark.sql.SparkSession
import org.junit.Assert._
import org.junit.Test

class MergeTest {
  @Test def mergeKeepsTheLatestRowPerKey(): Unit = {
    MergeExample.main(Array())
    val spark = SparkSession.builder().getOrCreate()
    val t = "2026-01-01 00:00:00"
    val r = spark.table("dwd.user_info")
      .select("id", "name", "dwd_insert_user", "dwd_insert_time", "dwd_modify_user", "dwd_modify_time")
      .collect().map(r => r.getInt(0) -> r.toSeq.tail.map(_.toString)).toMap
    assertEquals(Set(1, 2, 3, 4), r.keySet)
    assertEquals(Seq("a2", "u0", t, "user1"), r(1).init)
    assertNotEquals(t, r(1)(4))
    assertEquals(Seq("n2", "u0", t, "u0", t), r(2))
    assertEquals(Seq("n3", "u0", t, "u0", t), r(3))
    assertEquals(Seq("d", "user1"), r(4).take(2))
    assertEquals("user1", r(4)(3))
    assertFalse(spark.catalog.listTables("default").collect().exists(_.name.startsWith("temp")))
  }
}
