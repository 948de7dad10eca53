/*
 * Unbounded queue channel: write appends to a synchronized list, close sets a flag, and a single
 * reader pulls elements in write order by index, spinning while it has caught up. Elements are
 * never removed, and writes made after close are still accepted and read.
 */
package cz.zenvovan.helpdesk.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Kanal schumu pracujici dle fronty. Overriduj metodu
 * process(..) pro simulovani efektu.
 */
public abstract class LinearNoiseChannel implements NoiseChannel {

    protected volatile boolean closed = false;
    protected List queue = Collections.synchronizedList( new ArrayList());;
    /**
     * Index of the next element that read returns; it only grows, so each element is returned
     * once.
     */
    protected int rider = 0;

    public void write(Object object) {
        this.queue.add( object);
    }

    public void close() {
        this.closed = true;
    }

    /**
     * Busy-waits for the next object; returns null once the channel is closed and read out.
     */
    public Object read() {
        while ( rider >= this.queue.size()) {
            if ( this.closed && rider >= this.queue.size()) return null;
        }
        return this.queue.get( rider++);
    }

    public abstract Object process( Object object);

    
    public static void main( String[] args) {
        final LinearNoiseChannel pipe = new LinearNoiseChannel() {

            public Object process( Object object) {
                return object;
            }
        };
        pipe.write( "1");
        pipe.write( "2");
        pipe.write( "3");
        new Thread( new Runnable(){
            public void run() {
                Object object;
                while ( (object = pipe.read()) != null) {
                    System.out.println( object);
                    // The reader feeds the queue itself: reading 2 queues 1, and reading 3 queues
                    // 2, which later queues another 1.
                    if ( object.equals( "2")) pipe.write( "1"); 
                    if ( object.equals( "3")) pipe.write( "2"); 
                }
            }
        }).start();
        pipe.write( "4");
        pipe.close();
        
    }
}
