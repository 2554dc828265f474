/*
 * Holds one double per resource type, CPU and Memory, in a Hashtable keyed by the type name, and
 * provides element-wise arithmetic and comparisons over them. Every operation walks the static
 * list of valid types, so a type added to that list is picked up by all of them. Each arithmetic
 * method builds a new instance from the no-argument constructor, which starts both types at 0. It
 * then writes each type's computed value and leaves both operands unchanged. The typed put rejects
 * unknown keys and the typed get unboxes the stored Double.
 */
package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Each constructor fills both types, the copy constructor by copying an instance that has them, so
 * the typed get finds a value for every valid type.
 */
public class BasicResource extends Hashtable implements Cloneable
{

    /**
     * Scale applied to a per-type tolerance below 1 in hasResourceGreaterThan(operand, tolerance).
     */
    public static final double TOLERANCE = 0.125;

    /**
    * Definitions for allocation resource types:
    * CPU
    * Memory
    * Whenever a new type is created it must be added to the valid array
    * list. Doing so ensures that all the methods that iterate through 
    * these types will operate on the new type. 
    */

    public static final String CPU = "CPU";
    public static final String MEMORY = "Memory";

    /**
     * Sets the order of iteration for every operation: CPU first, then Memory.
     */
    private static ArrayList valid = new ArrayList();
    private static final long serialVersionUID = -3646262170373813955L;
    static
    {
        valid.add( CPU );
        valid.add( MEMORY );
    }

    /*** Methods for object management ***/

    public static String[] listTypes()
    {
        // Returns a new array, so callers cannot change the valid list through it.
        return (String[])valid.toArray( new String[valid.size()] );
    }

    public double get( String key )
    {
        // Throws NullPointerException if the key has no value, since the null result is unboxed.
        return ( (Double) super.get( key ) ).doubleValue();
    }
    
    public static BasicResource[] toArray( List list )
    {
        return (BasicResource[])list.toArray( new BasicResource[list.size()] );
    }

    /*** Methods for performing operations ***/

    public static BasicResource abs( BasicResource operand1 )
    {
        // Static, unlike the other operations; for example abs of (-1.5, 2) gives (1.5, 2).
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            result.put( key, Math.abs( operand1.get( key ) ) );
        }
        return result;
    }
    
    public BasicResource max( BasicResource operand )
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // Works per type, so max of (1, 4) and (3, 2) gives (3, 4), a mix of both operands.
            result.put( key, Math.max( this.get( key ), operand.get( key ) ) );
        }
        return result;
    }

    public BasicResource min( BasicResource operand )
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            result.put( key, Math.min( this.get( key ), operand.get( key ) ) );
        }
        return result;
    }

    public BasicResource ceil()
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // Rounds each value up, e.g. (1.2, 3.0) becomes (2.0, 3.0).
            result.put( key, Math.ceil( this.get( key ) ) );
        }
        return result;
    }

    /**
     * True as soon as any one type is strictly greater; equal values return false.
     */
    public boolean hasResourceGreaterThan( BasicResource operand )
    {
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            if( this.get( key ) > operand.get( key ) )
                return true;
        }
        return false;
    }

    public boolean hasResourceGreaterThan(
        BasicResource operand, BasicResource tolerance )
    {
        // A null tolerance means an exact comparison.
        if( tolerance == null )
            return hasResourceGreaterThan( operand );

        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            double tolPercent = tolerance.get( key );
            double allowedError = 0;
            // Only a tolerance below 1 grants slack; 1 or more gives none. Example: this CPU 2.1,
            // operand CPU 2.0 and tolerance CPU 0.5 give 0.5 × 0.125 = 0.0625 slack, and 2.1 >
            // 2.0625 returns true. With CPU 2.05 the CPU check does not return true.
            if( tolPercent < 1 )
                allowedError = tolPercent * TOLERANCE;
            if( this.get( key ) > operand.get( key ) + allowedError )
                return true;
        }
        return false;
    }

    public BasicResource multiply( BasicResource operand )
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            result.put( key, this.get( key ) * operand.get( key ) );
        }
        return result;
    }

    public BasicResource sum( BasicResource operand )
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            result.put( key, this.get( key ) + operand.get( key ) );
        }
        return result;
    }

    public BasicResource subtract( BasicResource operand )
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            result.put( key, this.get( key ) - operand.get( key ) );
        }
        return result;
    }

    public BasicResource divideBy( BasicResource operand ) 
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // ignore cases where operand.get( key ) == 0
            double denominator = operand.get( key );
            // A zero denominator is skipped, so that type keeps the 0 from the new result: (4, 2)
            // divided by (2, 0) gives (2, 0).
            if( denominator != 0 )
                result.put( key, this.get( key ) / denominator );
        } 
        return result;  
    }
     
    public BasicResource normalizeBy( BasicResource operand ) 
    {
        BasicResource result = new BasicResource();
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // keep the value unchanged where operand.get( key ) == 0
            double denominator = operand.get( key );
            // Here a zero denominator keeps the original value: (4, 2) normalized by (2, 0) gives
            // (2, 2).
            if( denominator != 0 )
                result.put( key, this.get( key ) / denominator );
            else 
                result.put( key, this.get( key ) );
        } 
        return result;  
    }

    public int hashCode()
    {
        int hashCode = 0;
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // Sums the Double hash of each valid type, matching equals, which also looks only at
            // the valid types.
            hashCode += new Double( this.get( key ) ).hashCode();
        }
        return hashCode;
    }

    public boolean equals( Object o )
    {
        if( !( o instanceof BasicResource ) )
            return false;
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // Compares only the valid types, using exact double inequality on the unboxed values.
            if( ( (BasicResource)o ).get( key ) != this.get( key ) )
                return false;
        } 
        return true;
    }

    public boolean equals( Object o, double tolerance )
    {
        if( !( o instanceof BasicResource ) )
            return false;
        for( Iterator i = valid.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            // Each type may differ by at most tolerance: (1.0, 2.0) equals (1.05, 2.0) with
            // tolerance 0.1, but not with 0.01.
            if( Math.abs( ( (BasicResource)o ).get( key ) - this.get( key ) ) > tolerance )
                return false;
        } 
        return true;
    }
    
    public void put( String key, double value )
    {
        // Only this overload checks keys; the message also names the constructor because the
        // constructors store through it.
        if( valid.contains( key ) == false )
            throw new IllegalArgumentException( "BasicResource constructor/put() " +
                                                "invalid key: " + key );
        // The value is stored boxed as a Double, which the typed get unboxes.
        super.put( key, new Double( value ) );
    }

    public Object clone()
    {
        // Hashtable's clone copies the table but shares the Double values, which are immutable, so
        // puts on the copy do not affect the original.
        return (BasicResource) super.clone();
    }

    public BasicResource( double cpu, double memory )
    {
        put(CPU, cpu);
        put(MEMORY, memory);
    }

    public BasicResource( BasicResource copy )
    {
        // Copies every entry of the given instance through Hashtable's constructor, without the
        // key check of put(String, double).
        super( copy );
    }

    /**
     * One value for both types: BasicResource(3) is (3, 3).
     */
    public BasicResource( double singleValue )
    {
        this( singleValue, singleValue );
    }
    
    /**
     * Both types start at 0, and every arithmetic method uses such an instance as its starting
     * result.
     */
    public BasicResource()
    {
        this( 0, 0 );
    }

}
