/*
 * Lists the two play modes; each constant supplies its own display name and description through
 * the abstract getters, so any new mode must implement both.
 */
package com.ralriren.msm.profile;

public enum Difficulty {
    Simulation {
        @Override
        public String getDescription() {
            return "In SIMULATION MODE you will get no help and are in total control of the rider";
        }

        @Override
        public String getName() {
            return "Simulation";
        }
    }, Arcade {
        @Override
        public String getDescription() {
            return "In ARCADE MODE you will be able to tilt the bike in air, which makes it a bit easier";
        }

        @Override
        public String getName() {
            return "Arcade";
        }
    };
    
    public abstract String getName();
    public abstract String getDescription();
}
