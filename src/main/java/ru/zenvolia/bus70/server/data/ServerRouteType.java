/*
 * Public-field holder for a route type: id, singular and plural names, and a type string, with a
 * toString that lists all four fields.
 */
package ru.zenvolia.bus70.server.data;

public class ServerRouteType {
    public int id;
    public String pluralName;
    public String name;
    public String type;

    @Override
    public String toString() {
        return "ServerRouteType{" +
                "id=" + id +
                ", pluralName='" + pluralName + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
