/*
 * Callback contract for reacting to a station chosen by its integer id.
 */
package ru.zenvolia.bus70.menu.listeners;

public interface OnStationClickListener {

    void onClick(int stationId);
}
