/*
 * Declares an empty class with no fields or methods.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

public class WePS2toWePS3 {
}
