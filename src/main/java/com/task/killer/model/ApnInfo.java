/*
 * Plain holder for an APN entry's id, name, apn and type.
 */
package com.task.killer.model;

public class ApnInfo {
    public int     id    = 0;
    public String  name  = "";
    public String  apn   = "";
    public String  type  = "";
}
