/*
 * Registry JAXB uses to create Widar, Quadrant and BaselineBoardPair instances when reading status
 * documents.
 */
package edu.lorvero.evla.widar.blbpStatus;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
    
    public Widar createWidar() {
        return new Widar();
    }
    
    public BaselineBoardPair createBaselineBoardPair() {
        return new BaselineBoardPair();
    }
    
    public Quadrant createQuadrant() {
        return new Quadrant();
    }
    
}
