/*
 * Serializable holder for a news item's title, content and date.
 */
package ru.zenvolia.bus70.server.data;

import java.io.Serializable;
import java.util.Date;

public class ServerNews implements Serializable {
    public String title;
    public String content;
    public Date date;
}
