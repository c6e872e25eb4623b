package com.dranera.dranera.notifications
