/*
 * Keeps a rolling one-week history of app sessions as a JSON list in its own SharedPreferences
 * file and judges from it whether usage looks excessive. addSession reads the stored list through
 * getSessions, appends, prunes entries older than seven days and writes the whole list back.
 * isUnscrupulousUser groups the stored sessions by calendar day and compares per-day averages with
 * fixed thresholds. Every method reaches preferences through
 * SmartTransportApplication.getContext(), so that context must exist before any call.
 */
package ru.zenvolia.bus70.storage;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zenvolia.bus70.SmartTransportApplication;

public class SessionHistoryService {

    private static final String SESSIONS = "sessions";
    private static final String SESSION_PREFERENCES = "session_history";
    /**
     * Seven days in milliseconds, 604,800,000, which fits in int arithmetic before it is widened
     * to long.
     */
    private static final long EXPIRED_TIME_MS = 7 * 24 * 3600 * 1000;

    /**
     * Gson serialises it through its public fields: date picks the calendar day and the pruning
     * window, and duration is summed per day and compared with an hour in milliseconds.
     */
    public static class Session {
        public Date date;
        public long duration;
    }

    public static ArrayList<Session> getSessions() {
        ArrayList<Session> sessions = null;
        try {
            SharedPreferences mSettings = SmartTransportApplication.getContext().
                    getSharedPreferences(SESSION_PREFERENCES, 0);

            String jsonSessions = mSettings.getString(SESSIONS, "");
            // An absent key gives "" and so null rather than an empty list, while a stored "[]"
            // gives an empty list; malformed JSON throws, is swallowed below and also yields null.
            sessions = jsonSessions.isEmpty() ? null : new Gson().fromJson(jsonSessions, new TypeToken<ArrayList<Session>>() {}.getType());
        } catch (Exception exc) {
            // ignore
        }
        return sessions;
    }

    public static void addSession(Session session) {
        try {
            SharedPreferences mSettings = SmartTransportApplication.getContext().
                    getSharedPreferences(SESSION_PREFERENCES, 0);
            SharedPreferences.Editor editor = mSettings.edit();

            // Read-modify-write of the whole list with no locking, so two concurrent calls can
            // lose one of the sessions.
            ArrayList<Session> sessions = getSessions();
            if(sessions == null) {
                sessions = new ArrayList<>();
            }
            sessions.add(session);
            // Pruning on every write keeps the stored list to the last week; a session with a null
            // date makes it throw, and the swallowed exception means nothing is written.
            normalizeSessions(sessions);
            editor.putString(SESSIONS, new Gson().toJson(sessions));
            editor.apply();
        } catch (Exception exc) {
            // ignore
        }
    }

    // подозрительный пользователь: в среднем не меньше часа активности и больше 5 сессий в день
    public static boolean isUnscrupulousUser() {
        ArrayList<Session> sessions = getSessions();
        if(sessions != null && !sessions.isEmpty()) {
            // Keys are the millis of local midnight, so sessions on the same calendar day share
            // one bucket.
            HashMap<Long, ArrayList<Session>> daySessionsHash = new HashMap<>();
            for(Session session : sessions) {
                Calendar date = Calendar.getInstance();
                date.setTime(session.date);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.MILLISECOND, 0);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.SECOND, 0);
                ArrayList<Session> sessionsInDay = new ArrayList<>();
                if(daySessionsHash.containsKey(date.getTimeInMillis())) {
                    sessionsInDay = daySessionsHash.get(date.getTimeInMillis());
                }
                sessionsInDay.add(session);
                daySessionsHash.put(date.getTimeInMillis(), sessionsInDay);
            }

            long avgDayActiveTime = 0;
            long avgDaySessionsCount = 0;
            for(Map.Entry<Long, ArrayList<Session>> entry : daySessionsHash.entrySet()) {
                long dayActiveTime = 0;
                for (Session session : entry.getValue()) {
                    dayActiveTime += session.duration;
                }
                avgDayActiveTime += dayActiveTime;
                avgDaySessionsCount += entry.getValue().size();
            }

            // Both averages use integer division, e.g. 17 sessions over 3 days gives 5, which
            // fails the "> 5" test.
            avgDayActiveTime = avgDayActiveTime / daySessionsHash.size();
            avgDaySessionsCount = avgDaySessionsCount / daySessionsHash.size();

            // Needs at least 3,600,000 duration units a day and at least six sessions a day on
            // average, both after truncation.
            if(avgDayActiveTime >= 60*60*1000L && avgDaySessionsCount > 5) {
                return true;
            }
        }
        return false;
    }


    // удаляет сессии старше недели
    private static void normalizeSessions(List<Session> sessions) {
        ArrayList<Session> expiredSessions = new ArrayList<>();
        // Expired entries are collected first and removed afterwards, because removing inside the
        // for-each would throw ConcurrentModificationException.
        for(Session session : sessions) {
            if(new Date().getTime() - session.date.getTime() > EXPIRED_TIME_MS) {
                expiredSessions.add(session);
            }
        }
        // Session does not override equals, so removeAll matches by identity, which is exactly the
        // objects collected above.
        sessions.removeAll(expiredSessions);
    }

    public static boolean isSessionsExists() {
        // True also when an empty list "[]" is stored; false only when the key is absent or
        // unreadable.
        return getSessions() != null;
    }
}
