/*
 * Finds the register entry recorded for one event id by scanning the register in order and taking
 * the first match. With no register or no match it yields -1, false and a null date. Otherwise it
 * yields the entry's id, true and the entry's date, and timeMillis holds that entry id.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import java.util.Iterator;

final class RegisterLookup
{

    final DateTime date;
    final boolean matched;
    final long timeMillis;

    private RegisterLookup(long timeMillis, boolean matched, DateTime date)
    {
        this.timeMillis = timeMillis;
        this.matched = matched;
        this.date = date;
    }

    public static RegisterLookup lookup(long eventId, Register register)
    {
        Entry entry;
        if(register != null)
        {
            Iterator iterator = register.iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    entry = null;
                    break;
                }
                entry = (Entry)iterator.next();
            } while(entry.eventId != eventId);
        } else
        {
            entry = null;
        }
        if(entry == null)
            return new RegisterLookup(-1L, false, null);
        else
            return new RegisterLookup(entry.id, true, entry.date);
    }
}
