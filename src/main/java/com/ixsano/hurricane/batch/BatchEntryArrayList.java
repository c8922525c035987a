/*
 * Keeps BatchEntry objects in a raw ArrayList and casts each element when it is read back. It can
 * turn the list into a BatchEntry array, or into an array holding each entry's toString text.
 */
package com.ixsano.hurricane.batch;

import java.util.ArrayList;

/**
 * Actually nothing but a typed ArrayList.
 *
 */
public final class BatchEntryArrayList extends ArrayList
{

  public BatchEntryArrayList() 
  {
    super();
  }

  public BatchEntryArrayList(int size)
  {
    super(size);
  }

  public String[] toArrayString()
  {
    String[] outList=new String[this.size()];
    for(int i=0;i<this.size();i++)
      outList[i]=this.getVal(i).toString();
    return outList;
  }
  
  public BatchEntry[] toArrayBatchEntry()
  {
    // The passed array is sized to the list, so toArray fills it in place; an element that is not
    // a BatchEntry makes this throw ArrayStoreException.
    return (BatchEntry[])super.toArray(new BatchEntry[this.size()]);
  }
  
  public boolean add(BatchEntry a)
  {
    return super.add(a);
  }
  
  public BatchEntry getVal(int i) //return ListItem(element)
  {
    return (BatchEntry)super.get(i);
  }

}
