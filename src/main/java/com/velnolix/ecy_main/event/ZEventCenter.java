/*
 * Keeps a registry of listener callbacks keyed by event name, shared by the whole process, and
 * calls them when an event with that name is dispatched. Adding, removing and dispatching all lock
 * the same map, so a registration from another thread waits until a dispatch in progress has
 * finished.
 */
package com.velnolix.ecy_main.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZEventCenter{

    private static Map<String, List<ZEventFun>> listenerMaps = new HashMap<String, List<ZEventFun>>();

    public static void AddEventListener(String name, ZEventFun fun)
    {
        synchronized (listenerMaps)
        {
            if(!listenerMaps.containsKey(name))
            {
                List<ZEventFun> list = new ArrayList<ZEventFun>();
                list.add(fun);
                listenerMaps.put(name, list);
            }
            else
            {
                listenerMaps.get(name).add(fun);
            }
        }
    }
    public static void RemoveEventListener(String name, ZEventFun fun) {
        synchronized (listenerMaps)
        {
            if(listenerMaps.containsKey(name))
            {
                // A function added twice is stored twice, and this removes only its first copy.
                if(listenerMaps.get(name).contains(fun)) listenerMaps.get(name).remove(fun);
            }
        }
    }

    public static void DispatchEvent(ZEvent e) {
        synchronized (listenerMaps)
        {
            List<ZEventFun> list = listenerMaps.get(e.name);

            if(list != null)
            {
                // Runs listeners from last to first, so the newest runs first. The monitor is
                // reentrant, so a listener that removes itself during its call leaves every lower
                // index still valid.
                int index = list.size() - 1;
                while (index >= 0)
                {
                    ZEventFun f = list.get(index);
                    if (f != null) f.OnEventCall(e);
                    index--;
                }
            }
        }
    }
}
