/*
 * Exposes sun.misc.Unsafe through plain instance methods, each forwarding its arguments unchanged
 * to one shared Unsafe obtained by reflection when the class initializes. Callers pair the layout
 * queries with the offset-based accessors: a field offset comes from objectFieldOffset, and an
 * array element offset is arrayBaseOffset plus index times arrayIndexScale. Native memory works
 * the same way, with allocateMemory paired with freeMemory and the address-based accessors. If the
 * reflective lookup fails, class initialization fails and no method can be used.
 */
package com.dalritia.unsafe;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public class UnsafeAndroid {
   /**
    * Reads the private static field theUnsafe, and get(null) works because the field is static.
    * The RuntimeException thrown on failure surfaces as an ExceptionInInitializerError on the
    * first use of this class.
    */
   private static final Unsafe unsafe = (Unsafe)(new Object() {
         protected Unsafe run() {
            try {
               Field declaredFieldChecked = Unsafe.class.getDeclaredField("theUnsafe");
               declaredFieldChecked.setAccessible(true);
               return (Unsafe)declaredFieldChecked.get(null);
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }
      }).run();

   /**
    * Creates an instance of cls without running any constructor, so every field holds its default
    * value (0, false or null) until it is set.
    */
   public <T> T allocateInstance(Class<T> cls) throws InstantiationException {
      return (T) unsafe.allocateInstance(cls);
   }

   /**
    * Used with arrayIndexScale to locate array elements: element i sits at base + i * scale, so
    * base 16 and scale 4 put index 3 of an int array at offset 28.
    */
   public int arrayBaseOffset(Class<?> arrayClass) {
      return unsafe.arrayBaseOffset(arrayClass);
   }

   public int arrayIndexScale(Class<?> arrayClass) {
      return unsafe.arrayIndexScale(arrayClass);
   }

   /**
    * Atomically replaces the value at offset with update only when it currently equals expect,
    * then returns true; otherwise it writes nothing and returns false.
    */
   public boolean compareAndSwapInt(Object obj, long offset, int expect, int update) {
      return unsafe.compareAndSwapInt(obj, offset, expect, update);
   }

   public boolean compareAndSwapLong(Object obj, long offset, long expect, long update) {
      return unsafe.compareAndSwapLong(obj, offset, expect, update);
   }

   public boolean compareAndSwapObject(Object obj, long offset, Object expect, Object update) {
      return unsafe.compareAndSwapObject(obj, offset, expect, update);
   }

   public int getInt(Object obj, long offset) {
      return unsafe.getInt(obj, offset);
   }

   public int getIntVolatile(Object obj, long offset) {
      return unsafe.getIntVolatile(obj, offset);
   }

   public long getLong(Object obj, long offset) {
      return unsafe.getLong(obj, offset);
   }

   public long getLongVolatile(Object obj, long offset) {
      return unsafe.getLongVolatile(obj, offset);
   }

   public Object getObject(Object obj, long offset) {
      return unsafe.getObject(obj, offset);
   }

   public Object getObjectVolatile(Object obj, long offset) {
      return unsafe.getObjectVolatile(obj, offset);
   }

   public long objectFieldOffset(Field field) {
      return unsafe.objectFieldOffset(field);
   }

   /**
    * With isAbsolute false, time is a relative wait in nanoseconds and 0 means no timeout; with
    * isAbsolute true it is a deadline in milliseconds since the epoch. The thread can also return
    * after unpark, after an interrupt, or spuriously.
    */
   public void park(boolean isAbsolute, long time) {
      unsafe.park(isAbsolute, time);
   }

   public void unpark(Object thread) {
      unsafe.unpark(thread);
   }

   public void putInt(Object obj, long offset, int update) {
      unsafe.putInt(obj, offset, update);
   }

   public void putIntVolatile(Object obj, long offset, int update) {
      unsafe.putIntVolatile(obj, offset, update);
   }

   public void putLong(Object obj, long offset, long update) {
      unsafe.putLong(obj, offset, update);
   }

   public void putLongVolatile(Object obj, long offset, long update) {
      unsafe.putLongVolatile(obj, offset, update);
   }

   public void putObject(Object obj, long offset, Object update) {
      unsafe.putObject(obj, offset, update);
   }

   public void putObjectVolatile(Object obj, long offset, Object update) {
      unsafe.putObjectVolatile(obj, offset, update);
   }

   /**
    * Lazy store: the write is not reordered with earlier stores, but it may become visible to
    * other threads later than a volatile write would.
    */
   public void putOrderedInt(Object obj, long offset, int update) {
      unsafe.putOrderedInt(obj, offset, update);
   }

   public void putOrderedLong(Object obj, long offset, long update) {
      unsafe.putOrderedLong(obj, offset, update);
   }

   public void putOrderedObject(Object obj, long offset, Object update) {
      unsafe.putOrderedObject(obj, offset, update);
   }

   public int addressSize() {
      return unsafe.addressSize();
   }

   public int pageSize() {
      return unsafe.pageSize();
   }

   /**
    * Returns the address of a native block outside the Java heap. Its contents are not
    * initialized, and it stays allocated until passed to freeMemory.
    */
   public long allocateMemory(long bytes) {
      return unsafe.allocateMemory(bytes);
   }

   public void freeMemory(long address) {
      unsafe.freeMemory(address);
   }

   public void setMemory(long address, long bytes, byte value) {
      unsafe.setMemory(address, bytes, value);
   }

   public byte getByte(long address) {
      return unsafe.getByte(address);
   }

   /**
    * The put methods that take obj and offset also write native memory when obj is null, because
    * the offset is then used as an absolute address.
    */
   public void putByte(Object obj, long offset, byte value) {
      unsafe.putByte(obj, offset, value);
   }

   public short getShort(long address) {
      return unsafe.getShort(address);
   }

   public void putShort(Object obj, long offset, short value) {
      unsafe.putShort(obj, offset, value);
   }

   public char getChar(long address) {
      return unsafe.getChar(address);
   }

   public void putChar(Object obj, long offset, char value) {
      unsafe.putChar(obj, offset, value);
   }

   public int getInt(long address) {
      return unsafe.getInt(address);
   }

   public long getLong(long address) {
      return unsafe.getLong(address);
   }

   public float getFloat(long address) {
      return unsafe.getFloat(address);
   }

   public void putFloat(Object obj, long offset, float value) {
      unsafe.putFloat(obj, offset, value);
   }

   public double getDouble(long address) {
      return unsafe.getDouble(address);
   }

   public void putDouble(Object obj, long offset, double value) {
      unsafe.putDouble(obj, offset, value);
   }

   public void copyMemory(long srcAddress, long destAddress, long bytes) {
      unsafe.copyMemory(srcAddress, destAddress, bytes);
   }

   /**
    * Atomically adds delta and returns the value held before the addition: a stored 5 with delta 2
    * returns 5 and leaves 7.
    */
   public int getAndAddInt(Object obj, long offset, int delta) {
      return unsafe.getAndAddInt(obj, offset, delta);
   }

   public long getAndAddLong(Object obj, long offset, long delta) {
      return unsafe.getAndAddLong(obj, offset, delta);
   }

   /**
    * newValue is the value stored; the previous value is returned.
    */
   public int getAndSetInt(Object obj, long offset, int newValue) {
      return unsafe.getAndSetInt(obj, offset, newValue);
   }

   public long getAndSetLong(Object obj, long offset, long newValue) {
      return unsafe.getAndSetLong(obj, offset, newValue);
   }

   public Object getAndSetObject(Object obj, long offset, Object newValue) {
      return unsafe.getAndSetObject(obj, offset, newValue);
   }

   /**
    * Orders loads before the fence against loads and stores after it. storeFence does the same for
    * stores before it, and fullFence does it for both.
    */
   public void loadFence() {
      unsafe.loadFence();
   }

   public void storeFence() {
      unsafe.storeFence();
   }

   public void fullFence() {
      unsafe.fullFence();
   }
}
