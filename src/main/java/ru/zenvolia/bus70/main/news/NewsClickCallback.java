/*
 * Receives the news item that was tapped in a NewsAdapter list.
 */
package ru.zenvolia.bus70.main.news;

import ru.zenvolia.bus70.server.data.ServerNews;

public interface NewsClickCallback {
    void click(ServerNews news);
}
