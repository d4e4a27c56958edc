package ru.zenvolia.bus70.main.data;

import java.util.List;

/**
 * Plain holder of arrival forecasts for one route; all fields are public and unchecked.
 */
public class ComplexForecasts {

    // код маршрута
    public int rid;

    // номер маршрута, к примеру, "3A"
    public String where;

    // число минут до прибытия соответствующего ТС, массив
    public List<Integer> arrtimes;

    // id ТС свежих прогнозов
    public String last;

    //признак устройства Wi-Fi
    public List<Boolean> wifi;

    //признак низкого пола
    public List<Boolean> low_floor;
}
