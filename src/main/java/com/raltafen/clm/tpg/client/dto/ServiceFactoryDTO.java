package com.raltafen.clm.tpg.client.dto;

/**
 * The type Service factory DTO.
 */
public class ServiceFactoryDTO {

    /**
     * Holds the service class, endpoint address and binding id of a client service. The
     * constructor is private, so instances come only from the Builder.
     */
    private final Class service;
    private final String address;
    private final String bindingId;

    private ServiceFactoryDTO(Class service, String address, String bindingId) {
        this.service = service;
        this.address = address;
        this.bindingId = bindingId;
    }

    /**
     * Gets binding id.
     *
     * @return the binding id
     */
    public String getBindingId() {
        return bindingId;
    }

    /**
     * Gets service.
     *
     * @return the service
     */
    public Class getService() {
        return service;
    }

    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * The type Builder.
     */
    public static final class Builder {
        /**
         * No field has a default, so anything not set is null in the built DTO. Each build()
         * returns a new instance from the current values, so one builder can produce several DTOs.
         */
        private Class serviceClass;
        private String address;
        private String bindingId;

        /**
         * With service class builder.
         *
         * @param service the service
         * @return the builder
         */
        public Builder withServiceClass(Class service) {
            this.serviceClass = service;
            return this;
        }

        /**
         * With address builder.
         *
         * @param address the address
         * @return the builder
         */
        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * With binding id builder.
         *
         * @param bindingId the binding id
         * @return the builder
         */
        public Builder withBindingId(String bindingId) {
            this.bindingId = bindingId;
            return this;
        }

        /**
         * Build service factory dto.
         *
         * @return the service factory dto
         */
        public ServiceFactoryDTO build() {
            return new ServiceFactoryDTO(serviceClass, address, bindingId);
        }
    }

}
