package com.lanvavik.watchfaces.bits.common.util;

public class DataApiUtil {
   /**
    * Adds a node id to the beginning of a DataApi path.
    *
    * @param nodeId
    * @param path Path beginning with /.
    * @return
    */
   public static String addNodeIdToPath(String nodeId, String path) {
      // No separator is inserted after the node ID, e.g. ("n1", "/x") gives "/n1/x".
      return "/" + nodeId + path;
   }
}
