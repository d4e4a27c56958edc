package ru.zenvolia.bus70.main.data;

/**
 * Plain holder of the id of the stop being viewed.
 */
public class ViewedStation {
  // ИД просматриваемой остановки, она же актуальная
  public int stationId;
}
