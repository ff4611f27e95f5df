/*
 * Keeps ids and values in two parallel lists, where index i in each list comes from the same add
 * call. The getters return the live lists, so adding or removing through only one of them breaks
 * this pairing.
 */
package com.nornera.android.utility;

import java.util.ArrayList;
import java.util.List;

public class IdAndValueList<E>
{

    private ArrayList<Long> mIdList;

    private ArrayList<E> mValueList;

    public IdAndValueList()
    {
        mIdList = new ArrayList<Long>();
        mValueList = new ArrayList<E>();
    }

    public void add(long idToAdd, E valueToAdd)
    {
        mIdList.add(idToAdd);
        mValueList.add(valueToAdd);
    }

    public List<Long> getIds()
    {
        return mIdList;
    }

    public List<E> getValues()
    {
        return mValueList;
    }

    public boolean isEmpty()
    {
        // Only the id list is checked; the lists stay the same length as long as changes go
        // through add.
        return mIdList.size() == 0;
    }

    @Override
    public String toString()
    {
        return "IdAndValueList{" +
                "mIdList=" + mIdList +
                ", mValueList=" + mValueList +
                '}';
    }
}
