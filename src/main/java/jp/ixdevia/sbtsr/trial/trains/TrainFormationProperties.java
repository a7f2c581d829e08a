/*
 * Carries a single raw Class reference in a public mutable field.
 */
package jp.ixdevia.sbtsr.trial.trains;

public class TrainFormationProperties {

	public Class targetType ;
}
